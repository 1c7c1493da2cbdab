// Stand-in for the maker's cross promotion library: a list of promos (empty unless added) whose
// store pages it launches.
package com.promo.net.ad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Promos come only from addPromo; loadPromos calls back at once, isCrossPromoEnabled equals
 * hasPromos, and getPromo returns the first, throwing when empty.
 */
public class AdManager {

    public interface Callback {
        void onPromosLoaded();
    }

    public static final List<AdPromos.Promo> promos = new ArrayList<>();

    public static void addPromo(AdPromos.Promo promo) {
        promos.add(promo);
    }

    public static void loadPromos(Context context, Callback callback) {
        callback.onPromosLoaded();
    }

    public static boolean hasPromos(Context context) {
        return !promos.isEmpty();
    }

    public static List<AdPromos.Promo> getPromos(Context context) {
        return promos;
    }

    public static boolean isCrossPromoEnabled(Context context) {
        return hasPromos(context);
    }

    public static AdPromos.Promo getPromo(Context context) {
        return promos.get(0);
    }

    public static Intent getPromoIntent(Context context, String pack) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pack));
    }

    public static void launchPromo(Context context, String pack, boolean newTask, Intent intent) {
        Log.d("AdManager", "launchPromo " + pack);
        if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
