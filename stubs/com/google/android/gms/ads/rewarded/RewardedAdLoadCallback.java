// Stand-in for the ad service's rewarded ad load callback: the default methods only log.
package com.google.android.gms.ads.rewarded;

import android.util.Log;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {

    public void onAdLoaded(RewardedAd rewardedAd) {
        Log.d("RewardedAd", "onAdLoaded " + rewardedAd.adUnitId);
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
        Log.d("RewardedAd", "onAdFailedToLoad " + loadAdError.getMessage());
    }
}
