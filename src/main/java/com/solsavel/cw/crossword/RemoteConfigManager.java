/*
 * Wraps a remote configuration service with typed getters and a local table of defaults keyed by
 * RemoteConfigKey names. fetchConfig obtains the service instance once, sets a minimum fetch
 * interval, installs the defaults and starts a fetch-and-activate whose outcome is only logged.
 * Until fetchConfig has stored an instance, each getter falls back to a freshly built
 * defaultValues map, so a manager that never calls fetchConfig yields only local defaults. Each
 * getter casts or reads its value as one Java type, so a key must be read with the getter that
 * matches its default's type.
 */
package com.solsavel.cw.crossword;

import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.Hashtable;
import java.util.Map;

import unnamed.AdConfig;
import unnamed.RemoteConfig;
import unnamed.RemoteConfigSettings;

public class RemoteConfigManager {


    /**
     * Each constant carries its own name as its lookup key string.
     */
    public enum RemoteConfigKey {
        remote_is_show_interstitial_before_play_one_game("remote_is_show_interstitial_before_play_one_game"),
        remote_is_show_interstitial_inside_game_menu("remote_is_show_interstitial_inside_game_menu"),
        remote_show_rate_app_before_close("remote_show_rate_app_before_close"),
        remote_interstitial_show_control("remote_interstitial_show_control"),
        remote_is_force_ignore_remove_ads("remote_is_force_ignore_remove_ads"),
        remote_interstitial_long_interval("remote_interstitial_long_interval"),
        remote_interstitial_short_interval("remote_interstitial_short_interval"),

        remote_ingame_banner_hdpi("remote_ingame_banner_hdpi"),
        remote_ingame_banner_mdpi("remote_ingame_banner_mdpi"),
        remote_ingame_banner_xhdpi("remote_ingame_banner_xhdpi"),
        remote_ingame_banner_xxhdpi("remote_ingame_banner_xxhdpi"),
        remote_ingame_banner_xxxhdpi("remote_ingame_banner_xxxhdpi"),
        remote_max_iap_history_workaround_date("remote_max_iap_history_workaround_date"),
        remote_notification_dtm_cfg("remote_notification_dtm_cfg"),
        remote_show_hard_puzzle_warning_frequency("remote_show_hard_puzzle_warning_frequency"),
        remote_ad_location("remote_ad_location"),
        remote_cnd_2("remote_cnd_2");


        public String key;

        RemoteConfigKey(String key) {
            this.key = key;
        }

        public String getKey() {
            return this.key;
        }

        /**
         * Builds a new array on every call, holding all constants in declaration order.
         */
        public static  RemoteConfigKey [] allValues(){
            return new  RemoteConfigKey []{
                    remote_is_show_interstitial_before_play_one_game,
                    remote_is_show_interstitial_inside_game_menu,
                    remote_show_rate_app_before_close,
                    remote_interstitial_show_control,
                    remote_is_force_ignore_remove_ads,
                    remote_interstitial_long_interval,
                    remote_interstitial_short_interval,
                    remote_ingame_banner_hdpi,
                    remote_ingame_banner_mdpi,
                    remote_ingame_banner_xhdpi,
                    remote_ingame_banner_xxhdpi,
                    remote_ingame_banner_xxxhdpi,
                    remote_max_iap_history_workaround_date,
                    remote_notification_dtm_cfg,
                    remote_show_hard_puzzle_warning_frequency,
                    remote_ad_location,
                    remote_cnd_2
            };
        }

    }

    /**
     * Read each time defaultValues runs; the map handed to setDefaults keeps the boxed value from
     * that moment, so a later change reaches only the null-config fallback path.
     */
    public static long defaultAdLocation;
    /**
     * Set by fetchConfig and kept even if a later step in fetchConfig throws; every getter
     * branches on it.
     */
    public RemoteConfig firebaseConfig;

    public RemoteConfigManager() { }

    /**
     * Only success or failure is logged; nothing reads the fetched values here.
     */
    public static void logFetchResult(Task task){
        if(task.isSuccessful()){
            Log.d("ddddd","RemoteConfig params updated: SUCCESS: changed: ");
        }else{
            Log.d("ddddd","RemoteConfig params updated: FAILED");
        }
    }

    public boolean getBooleanValue(RemoteConfigKey key) {
        Log.d("ddddd","RemoteConfig.getBooleanRemoteConfig "+ key);
        if (firebaseConfig == null)
            return (Boolean) defaultValues().get(key.getKey());
        return firebaseConfig.getBoolean(key.getKey());
    }

    /**
     * A new Hashtable is built on every call; Hashtable rejects null values, so each default must
     * be non-null, and the primitive defaultAdLocation always boxes to a non-null Long.
     */
    public final Map<String, Object> defaultValues() {
        Map<String, Object> defaults = new Hashtable<>();

        defaults.put(RemoteConfigKey.remote_is_show_interstitial_before_play_one_game.getKey(), false);
        defaults.put(RemoteConfigKey.remote_is_show_interstitial_inside_game_menu.getKey(), false);
        defaults.put(RemoteConfigKey.remote_show_rate_app_before_close.getKey(), true);
        // Wrapped as Long so the (Long) cast in getLongValue succeeds for this key.
        defaults.put(RemoteConfigKey.remote_interstitial_show_control.getKey(), new Long(AdConfig.interstitialShowControl));
        defaults.put(RemoteConfigKey.remote_is_force_ignore_remove_ads.getKey(), false);
        // The L suffix boxes these as Long; a plain 3 would box to Integer and the (Long) cast in
        // getLongValue would fail.
        defaults.put(RemoteConfigKey.remote_interstitial_long_interval.getKey(), 3L);
        defaults.put(RemoteConfigKey.remote_interstitial_short_interval.getKey(), 1L);

        defaults.put(RemoteConfigKey.remote_ingame_banner_hdpi.getKey(), false);
        defaults.put(RemoteConfigKey.remote_ingame_banner_mdpi.getKey(), false);
        defaults.put(RemoteConfigKey.remote_ingame_banner_xhdpi.getKey(), false);
        defaults.put(RemoteConfigKey.remote_ingame_banner_xxhdpi.getKey(), false);
        defaults.put(RemoteConfigKey.remote_ingame_banner_xxxhdpi.getKey(), false);

        // String defaults, read through getStringValue.
        defaults.put(RemoteConfigKey.remote_max_iap_history_workaround_date.getKey(), "20211011");
        defaults.put(RemoteConfigKey.remote_notification_dtm_cfg.getKey(), "|NOT_SET|");
        defaults.put(RemoteConfigKey.remote_show_hard_puzzle_warning_frequency.getKey(), 2L);

        defaults.put(RemoteConfigKey.remote_ad_location.getKey(), defaultAdLocation);
        defaults.put(RemoteConfigKey.remote_cnd_2.getKey(), false);

        return defaults;
    }

    public long getLongValue(RemoteConfigKey key) {
        Log.d("ddddd","RemoteConfig.getLongRemoteConfig "+ key);
        if (firebaseConfig == null)
            return  (Long) defaultValues().get(key.getKey());
        return firebaseConfig.getLong(key.getKey());
    }

    public String getStringValue(RemoteConfigKey key) {
        Log.d("ddddd","RemoteConfig.getStringRemoteConfig "+ key);
        if (firebaseConfig == null)
            return  (String) defaultValues().get(key.getKey());
        return firebaseConfig.getString(key.getKey());
    }

    public void fetchConfig(){

        // Once an instance is held, repeated calls on the same manager do nothing; each new
        // RemoteConfigManager starts again with no instance.
        if (firebaseConfig != null)
            return;
        try {
            firebaseConfig = RemoteConfig.getInstance();

            RemoteConfigSettings configSettings = new RemoteConfigSettings.Builder()
                    .setMinimumFetchInterval(3600L)
                    .build();
            // Settings and defaults are applied before fetchAndActivate is started.
            firebaseConfig.setConfigSettings(configSettings);
            firebaseConfig.setDefaults(defaultValues());

            firebaseConfig.fetchAndActivate()
                    .addOnCompleteListener(task -> logFetchResult(task));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
