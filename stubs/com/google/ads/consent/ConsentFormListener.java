// Stand-in for the consent SDK's consent form listener.
package com.google.ads.consent;

public interface ConsentFormListener {
    void onConsentFormLoaded();

    void onConsentFormOpened();

    void onConsentFormError(String reason);

    void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree);
}
