// Stand-in for the maker's ad start-up library: starts at once and tells its listener.
package com.ads.net.ad;

import android.content.Context;
import android.util.Log;

public class AdManager {

    public static class InitListener {
        public void onInitialized() {
            Log.d("AdManager", "onInitialized");
        }
    }

    public static void initialize(Context context, InitListener listener) {
        listener.onInitialized();
    }
}
