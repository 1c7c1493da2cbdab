// Stand-in for the consent SDK's consent form: an AlertDialog asking for personalised or
// non-personalised ads; the choice is stored in ConsentInformation.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;

import java.net.URL;

public class ConsentForm {

    public final Context context;
    public final URL privacyUrl;
    public final ConsentFormListener listener;
    public final boolean personalizedAdsOption;
    public final boolean nonPersonalizedAdsOption;

    public ConsentForm(Builder builder) {
        context = builder.context;
        privacyUrl = builder.privacyUrl;
        listener = builder.listener;
        personalizedAdsOption = builder.personalizedAdsOption;
        nonPersonalizedAdsOption = builder.nonPersonalizedAdsOption;
    }

    public void load() {
        if (personalizedAdsOption || nonPersonalizedAdsOption) {
            listener.onConsentFormLoaded();
        } else {
            listener.onConsentFormError("The form offers no ad option");
        }
    }

    /**
     * show() here builds a plain AlertDialog and works whether or not load() ran, while the SDK
     * shows its WebView form only after load() has finished; a choice here always reports no
     * ad-free preference.
     */
    public void show() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setTitle("Ads")
                .setMessage("May we use your data to show ads tailored to you?\nPrivacy policy: " + privacyUrl)
                .setCancelable(false);
        if (personalizedAdsOption) {
            dialog.setPositiveButton("Personalised ads", (d, which) -> choose(ConsentStatus.PERSONALIZED));
        }
        if (nonPersonalizedAdsOption) {
            dialog.setNegativeButton("Non-personalised ads", (d, which) -> choose(ConsentStatus.NON_PERSONALIZED));
        }
        dialog.show();
        listener.onConsentFormOpened();
    }

    public void choose(ConsentStatus status) {
        ConsentInformation.getInstance(context).setConsentStatus(status);
        listener.onConsentFormClosed(status, false);
    }

    public static class Builder {
        public final Context context;
        public final URL privacyUrl;
        public ConsentFormListener listener;
        public boolean personalizedAdsOption = false;
        public boolean nonPersonalizedAdsOption = false;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalizedAdsOption = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalizedAdsOption = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
