// Stand-in for the ad service's load error: an AdError raised while loading.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(String message) {
        super(message);
    }
}
