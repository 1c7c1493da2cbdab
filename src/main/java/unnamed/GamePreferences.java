/*
 * One app-wide wrapper over the default shared preferences, with a key for each getter and setter
 * pair. The setters use apply, so the write reaches disk in the background while reads made right
 * after already see the new value.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

/**
 * The app's settings, kept in the default shared preferences, where PreferencesActivity writes
 * notify_daily_puzzles and immersive_mode too.
 */
public class GamePreferences {

    public static GamePreferences instance;

    public final Context context;
    public final SharedPreferences prefs;

    public static synchronized GamePreferences getInstance(Context context) {
        // The application context is stored, so the singleton holds no activity.
        if (instance == null) instance = new GamePreferences(context.getApplicationContext());
        return instance;
    }

    public GamePreferences(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The extras of every ad request; GDPRViewModel adds npa to them by consent.
     */
    public static Bundle getAdRequestExtras() {
        // Returns a new empty Bundle on every call, so one request's extras are not shared with
        // another.
        return new Bundle();
    }

    public static ConsentStatus getConsentInfo() {
        // This method is static but reads the instance field, so getInstance must have run first
        // or it throws a NullPointerException.
        return ConsentInformation.getInstance(instance.context).getConsentStatus();
    }

    public void setPlayPass(Boolean playPass) {
        prefs.edit().putBoolean("play_pass", playPass).apply();
    }

    public boolean isPlayPass() {
        return prefs.getBoolean("play_pass", false);
    }

    /**
     * The ad-removal, purchase and subscription checks all read the same play_pass flag, which
     * defaults to false.
     */
    public boolean isAdsRemoved() {
        return isPlayPass();
    }

    public boolean isRemoveAdsBought() {
        return isPlayPass();
    }

    public boolean isSubscribed() {
        return isPlayPass();
    }

    public String getGameLanguage() {
        // While unset, this falls back to AppLanguages.getDefaultLanguage on every read, so it
        // follows changes in the device language.
        return prefs.getString("game_language", AppLanguages.getDefaultLanguage());
    }

    public void setGameLanguage(String language) {
        prefs.edit().putString("game_language", language).apply();
    }

    public int getDailyTab() {
        return prefs.getInt("daily_tab", 0);
    }

    public void setDailyTab(int tab) {
        prefs.edit().putInt("daily_tab", tab).apply();
    }

    public int getWeeklyTab() {
        return prefs.getInt("weekly_tab", 0);
    }

    public void setWeeklyTab(int tab) {
        prefs.edit().putInt("weekly_tab", tab).apply();
    }

    public String getLastDay() {
        // An empty string means no day has been stored yet.
        return prefs.getString("last_day", "");
    }

    public void setLastDay(String day) {
        prefs.edit().putString("last_day", day).apply();
    }

    public boolean isNotifyDailyPuzzles() {
        // Notifications default to on and immersive mode to off until the settings screen writes
        // these keys.
        return prefs.getBoolean("notify_daily_puzzles", true);
    }

    public boolean isImmersiveModeEnabled() {
        return prefs.getBoolean("immersive_mode", false);
    }

    public boolean isShowcaseShown() {
        return prefs.getBoolean("showcase_shown", false);
    }

    public void setShowcaseShown(boolean shown) {
        prefs.edit().putBoolean("showcase_shown", shown).apply();
    }
}
