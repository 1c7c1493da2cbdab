// Stand-in for the ad service's banner listener: the default methods only log.
package com.google.android.gms.ads;

import android.util.Log;

public abstract class AdListener {

    public void onAdLoaded() {
        Log.d("AdListener", "onAdLoaded");
    }

    public void onAdFailedToLoad(LoadAdError error) {
        Log.d("AdListener", "onAdFailedToLoad " + error.getMessage());
    }
}
