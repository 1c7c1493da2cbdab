// Stand-in for the maker's promo library: a list of promoted apps (empty unless added) whose
// store pages it opens.
package com.a.net.ad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Promoted apps come only from addApp; init only logs, and openApp starts a market store link for
 * packageName.
 */
public class PromoManager {

    public static class Config {
    }

    public static final List<PromoData.AppInfo> apps = new ArrayList<>();

    public static void init(Context context, Config config) {
        Log.d("PromoManager", "init with " + apps.size() + " apps");
    }

    public static void addApp(PromoData.AppInfo app) {
        apps.add(app);
    }

    public static boolean hasApps(Context context) {
        return !apps.isEmpty();
    }

    public static List<PromoData.AppInfo> getApps(Context context) {
        return apps;
    }

    public static void openApp(Context context, String packageName, boolean newTask, PromoData.AppInfo app) {
        Log.d("PromoManager", "openApp " + app.title);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
