/*
 * Test helpers used by the crossword tests: reset runs from each test's setup, insert adds one row
 * with fixed "en" language and is_unlocked 1, waitFor polls with the main looper running, and
 * startMain returns a main screen whose list adapter is ready.
 */
package com.solsavel.cw.crossword;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;

import com.a.net.ad.PromoManager;
import com.solsavel.cw.crossword.iap.BillingDataSource;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import unnamed.GamePreferences;
import unnamed.GridDatabase;
import unnamed.RemoteConfig;

/**
 * What the tests share: process-wide singletons start fresh for each test's application, rows go
 * straight into the store, and the main looper runs while background work finishes.
 */
public class TestSupport {

    /**
     * Static fields outlive a single test, so each singleton is nulled and rebuilt on next use
     * against the current application rather than a previous one. Remote-config values and promo
     * lists are also emptied so that values set by one test do not leak into the next.
     */
    public static void reset() {
        GridDatabase.instance = null;
        GamePreferences.instance = null;
        BillingDataSource.instance = null;
        CrosswordApplication.components = new CrosswordApplication.BillingHolder(RuntimeEnvironment.getApplication());
        InitialFragment.preloadUsed = false;
        InitialFragment.tutorialShown = true;
        RemoteConfig.getInstance().active.clear();
        PromoManager.apps.clear();
        com.promo.net.ad.AdManager.promos.clear();
    }

    /**
     * lastAccess may be null, which stores SQL NULL. The return value is the new row id from
     * SQLiteDatabase.insert, or -1 if the insert failed.
     */
    public static long insert(String type, int packId, String packName, int progress, String date,
                              Long lastAccess, String rows) {
        ContentValues values = new ContentValues();
        values.put("grid_type", type);
        values.put("grid_pack_id", packId);
        values.put("grid_pack_name", packName);
        values.put("int_progress", progress);
        values.put("grid_language", "en");
        values.put("grid_date", date);
        values.put("is_unlocked", 1);
        values.put("last_access", lastAccess);
        values.put("grid_rows", rows);
        return GridDatabase.getInstance(RuntimeEnvironment.getApplication())
                .getWritableDatabase().insert(GridDatabase.TABLE, null, values);
    }

    /**
     * Runs the main looper, letting background threads work, until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) {
        // At most 300 rounds: each one sleeps 20 ms of real time so background threads can
        // progress, then advances the paused main looper by 100 ms and runs what falls due. That
        // gives about 6 s of real time and 30 s of looper time at most.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            LockSupport.parkNanos(20_000_000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // If the condition still fails after the last round, the test fails here rather than going
        // on with partial state.
        assertTrue(condition.getAsBoolean());
    }

    public static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The adapter is set only once the first fragment has loaded its content, so tests can
        // look up list-related views right away.
        waitFor(() -> main.listener instanceof InitialFragment
                && ((InitialFragment) main.listener).gridAdapter != null);
        return main;
    }
}
