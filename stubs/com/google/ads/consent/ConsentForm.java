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
    public final boolean adOptions;

    public ConsentForm(Builder builder) {
        context = builder.context;
        privacyUrl = builder.privacyUrl;
        listener = builder.listener;
        adOptions = builder.adOptions;
    }

    public void load() {
        if (adOptions) {
            listener.onConsentFormLoaded();
        } else {
            listener.onConsentFormError("The form offers no ad option");
        }
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle("Ads")
                .setMessage("May we use your data to show ads tailored to you?\nPrivacy policy: " + privacyUrl)
                .setCancelable(false)
                .setPositiveButton("Personalised ads", (dialog, which) -> choose(ConsentStatus.PERSONALIZED))
                .setNegativeButton("Non-personalised ads", (dialog, which) -> choose(ConsentStatus.NON_PERSONALIZED))
                .show();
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
        public boolean adOptions = false;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        // offers both personalised and non-personalised ads
        public Builder i() {
            adOptions = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
