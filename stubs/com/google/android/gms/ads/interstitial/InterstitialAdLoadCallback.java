// Stand-in for the ad service's interstitial load callback: the default methods only log.
package com.google.android.gms.ads.interstitial;

import android.util.Log;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd interstitialAd) {
        Log.d("InterstitialAd", "onAdLoaded " + interstitialAd.adUnitId);
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
        Log.d("InterstitialAd", "onAdFailedToLoad " + loadAdError.getMessage());
    }
}
