// Stand-in for the ad service's banner size: an anchored adaptive size is just the given width (dp).
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    public final int width;

    public AdSize(int width) {
        this.width = width;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width);
    }
}
