/*
 * Holds Google consent SDK state as LiveData for screens to observe, and builds AdMob ad requests
 * from it. requestConsentInfo reads the stored status and EEA location, then refreshes both from
 * the network. loadConsentForm builds and loads a form whose callbacks post loaded, dismissed,
 * error and status updates, and showConsentForm opens it only when consent is still needed, unless
 * forced. buildAdRequest reads the current location and status values to decide whether to mark
 * the request non-personalized. loadConsentForm must run before showConsentForm, since consentForm
 * stays null until then.
 */
package com.us.lib.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

public class GDPRViewModel extends ViewModel implements LifecycleObserver {

    private static final String TAG = "GDPR";

    public MutableLiveData<Boolean> consentInfoUpdated = new MutableLiveData<>();
    public MutableLiveData<Boolean> consentError = new MutableLiveData<>();
    public MutableLiveData<ConsentStatus> consentStatus = new MutableLiveData<>();
    public MutableLiveData<Boolean> eeaOrUnknown = new MutableLiveData<>();
    public MutableLiveData<Boolean> formDismissed = new MutableLiveData<>();
    public MutableLiveData<Boolean> formLoaded = new MutableLiveData<>();

    public ConsentForm consentForm = null;


    public List<String> testDeviceIds = Arrays.asList("DC3629886073B8348F34FDA3DC96ABA9", "AA183C984B521846E92956E3DE20A9C1", "AA183C984B521846E92956E3DE20A9C1");



    /**
     * Every flag gets a value up front so getValue() in isPersonalized, isConsentUnknown and
     * buildAdRequest does not return null before any callback. Starting at UNKNOWN with
     * eeaOrUnknown true means that, until info arrives, the form counts as needed and ad requests
     * go out non-personalized.
     */
    public GDPRViewModel() {
        consentInfoUpdated.setValue(false);
        consentError.setValue(false);
        formDismissed.setValue(false);
        consentStatus.setValue(ConsentStatus.UNKNOWN);
        eeaOrUnknown.setValue(true);
        formLoaded.setValue(false);
    }

    public AdRequest buildAdRequest(Context context, Bundle extensionBundle){

        AdRequest adRequest;
        // A null bundle is replaced, but a caller's bundle is written to directly, so the npa
        // entry stays in it afterwards.
        if (extensionBundle == null){
            extensionBundle = new Bundle();
        }

        // The npa extra is set only inside the EEA or an unknown region without PERSONALIZED
        // consent. eeaOrUnknown true with UNKNOWN or NON_PERSONALIZED gives npa=1, while
        // eeaOrUnknown false never adds it, whatever the status.
        if (getEeaOrUnknown().getValue() && !isPersonalized()) {
            Log.d(TAG, "getAdmobAdRequestWithGDPRConfig npa=1");
            extensionBundle.putString("npa", "1");

        } else {
           Log.d(TAG, "getAdmobAdRequestWithGDPRConfig npa=null");
        }

        Log.d(TAG, "Extras: "+ extensionBundle.toString());
        adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extensionBundle)
                .build();
        return adRequest;

    }




    public LiveData<Boolean> getFormLoaded() {
        return formLoaded;
    }

    public LiveData<Boolean> getConsentInfoUpdated() {
        return consentInfoUpdated;
    }

    public LiveData<Boolean> getConsentError() {
        return consentError;
    }

    public LiveData<Boolean> getEeaOrUnknown() {
        return eeaOrUnknown;
    }

    public LiveData<Boolean> getFormDismissed() {
        return formDismissed;
    }

    public boolean isConsentUnknown(){
        return consentStatus.getValue().equals(ConsentStatus.UNKNOWN);
    }




    public void loadConsentForm(Context context, String privacyUrl){
        URL privacyUrlObj = null;
        try {
            privacyUrlObj = new URL(privacyUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Cleared before building so observers wait for this form's onConsentFormLoaded rather
        // than reading a flag left from an earlier form.
        formLoaded.setValue(false);
        consentForm = new ConsentForm.Builder(context, privacyUrlObj)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormOpened() {
                        Log.d(TAG, "onConsentFormOpened");
                    }

                    @Override
                    public void onConsentFormLoaded() {
                        Log.d(TAG, "onConsentFormLoaded");
                        formLoaded.postValue(true);
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        Log.d(TAG, "onConsentFormError: "+ errorDescription);
                        formDismissed.postValue(true);
                        consentError.postValue(true);
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        Log.d(TAG, "onConsentFormClosed: " + consentStatus + ", " + userPrefersAdFree);
                        // Qualified because the parameter of the same name shadows the field.
                        GDPRViewModel.this.consentStatus.postValue(consentStatus);
                        formDismissed.postValue(true);
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        consentForm.load();
    }




    public void showConsentForm(final boolean forceShow){

        // Unless forced, the form is skipped when the user is outside the EEA or already has a
        // known status, for example eeaOrUnknown true with PERSONALIZED. formDismissed is posted
        // so the caller proceeds as if the form had closed.
        if (!forceShow && (!getEeaOrUnknown().getValue() || !isConsentUnknown())){
            formDismissed.postValue(true);
            Log.d(TAG, "showConsentForm: 1");
            return;
        }

        consentForm.show();
    }




    /**
     * The stored status and the value from isRequestLocationInEeaOrUnknown() are published straight
     * away, then replaced when the update callback arrives. On failure both keep their stored values
     * and only the update and error flags change.
     */
    public void requestConsentInfo(final Context context, String admobPublisherId){


        final ConsentInformation consentInformation = ConsentInformation.getInstance(context.getApplicationContext());
        consentStatus.setValue(consentInformation.getConsentStatus());
        eeaOrUnknown.setValue(consentInformation.isRequestLocationInEeaOrUnknown());

        // The single publisher id is wrapped in the array the SDK expects, and the listener runs
        // later to post the refreshed values.
        consentInformation.requestConsentInfoUpdate(new String[]{admobPublisherId}, new ConsentInfoUpdateListener() {

            @Override
            public void onConsentInfoUpdated(ConsentStatus updatedStatus) {
                Log.d(TAG, "onConsentInfoUpdated: " +  updatedStatus.toString());
                // This logs the stored status set above, before the update is posted.
                Log.d(TAG, "onConsentInfoUpdated: " +  consentStatus.getValue());
                Log.d(TAG, "onConsentInfoUpdated: " +  consentInformation.isRequestLocationInEeaOrUnknown());
                consentInfoUpdated.postValue(true);
                consentStatus.postValue(updatedStatus);
                eeaOrUnknown.postValue(consentInformation.isRequestLocationInEeaOrUnknown());
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                Log.d(TAG, "onFailedToUpdateConsentInfo: " + errorDescription);
                consentInfoUpdated.postValue(false);
                consentError.postValue(true);
            }
        });
    }



    /**
     * Only PERSONALIZED counts; UNKNOWN and NON_PERSONALIZED both return false, which
     * buildAdRequest turns into npa=1 inside the EEA.
     */
    public boolean isPersonalized(){
        return consentStatus.getValue().equals(ConsentStatus.PERSONALIZED);

    }
}
