// Stand-in for the consent SDK's consent state: the status the user gave, kept in SharedPreferences,
// and a location answer that has no lookup behind it (outside the EEA unless a test sets it).
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Arrays;

public class ConsentInformation {

    private static ConsentInformation instance;

    public final Context context;
    public final SharedPreferences prefs;
    // true: in the EEA, false: outside, null: the location lookup failed
    public Boolean inEea = false;

    public ConsentInformation(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("consent_information", Context.MODE_PRIVATE);
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) instance = new ConsentInformation(appContext);
        return instance;
    }

    public void setLocationInEea(Boolean inEea) {
        this.inEea = inEea;
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return inEea == null || inEea;
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(prefs.getString("consent_status", ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus status) {
        prefs.edit().putString("consent_status", status.name()).apply();
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        Log.d("ConsentInformation", "requestConsentInfoUpdate " + Arrays.toString(publisherIds));
        if (inEea == null) {
            listener.onFailedToUpdateConsentInfo("Could not determine the request location");
        } else {
            listener.onConsentInfoUpdated(getConsentStatus());
        }
    }
}
