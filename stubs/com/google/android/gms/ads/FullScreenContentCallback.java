// Stand-in for the ad service's full screen ad callback: the default methods only log.
package com.google.android.gms.ads;

import android.util.Log;

public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
        Log.d("FullScreenContent", "onAdShowedFullScreenContent");
    }

    public void onAdDismissedFullScreenContent() {
        Log.d("FullScreenContent", "onAdDismissedFullScreenContent");
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
        Log.d("FullScreenContent", "onAdFailedToShowFullScreenContent " + adError.getMessage());
    }
}
