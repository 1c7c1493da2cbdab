/*
 * Runs the launch screen. It starts ad and database setup, loads the preloaded grid packs, watches
 * purchase status and the consent flow, and then either shows a splash interstitial or opens
 * MainActivity. Consent results from gdprViewModel request an interstitial, and each loaded ad
 * goes to scheduleAdShow. scheduleAdShow polls once a second through runAfterDelay until the
 * preloaded puzzles exist, the minimum delay has passed, and either the purchase check has
 * finished or the maximum delay has passed. The mainStarted flag lets only the first path that
 * reaches openMainActivity launch MainActivity.
 */
package com.solsavel.cw.crossword;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.us.lib.utils.GDPRViewModel;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import unnamed.AdLocations;
import unnamed.AnalyticsEvents;
import unnamed.AppUtils;
import unnamed.ConsentHelper;
import unnamed.GridDatabase;
import unnamed.GamePreferences;
import unnamed.IapViewModel;
import unnamed.StringDecoder;
import unnamed.ViewModelFactory;

public class SplashActivity extends IAPActivity {
    public static String logTag = "aaaSplash";

    /**
     * onCreate turns these into the two deadlines; with 6 and 4, the maximum deadline passes at 4
     * s, so from 6 s on only the preloaded puzzles still gate the action, whatever the purchase
     * check has done.
     */
    public int minDelaySeconds = 6;
    public int maxDelaySeconds = 4;

    /**
     * Replaced in onCreate, then cleared and dropped in onDestroy.
     */
    public Handler handler = new Handler();

    /**
     * Filled from the grid pack load callback; while it is null, runAfterDelay keeps waiting.
     */
    public List<GridPackAdapter.Item> preloadedPuzzles;
    public boolean iapCheckDone = false;
    /**
     * Guards openMainActivity so the ad callbacks and the direct paths together start MainActivity
     * at most once.
     */
    public boolean mainStarted = false;

    /**
     * Hold the construction time until onCreate replaces them with now plus the minimum and
     * maximum delays.
     */
    public Date maxDelayTime = Calendar.getInstance().getTime();
    public Date minDelayTime = Calendar.getInstance().getTime();

    public FullScreenContentCallback adCallback = new FullScreenContentCallback() {
        private void continueToMain() {
            openMainActivity();
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            // Called when fullscreen content is dismissed.
            Log.d(logTag, "onAdDismissedFullScreenContent");
            // A dismissed ad opens MainActivity at once, since the gates were already met before
            // the ad was shown.
            continueToMain();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            // Called when fullscreen content failed to show.
            Log.d(logTag, "onAdFailedToShowFullScreenContent ");

            // A failed show goes back through the same gates before opening MainActivity.
            runAfterDelay(() -> continueToMain());
        }

        @Override
        public void onAdShowedFullScreenContent() {
            // Called when fullscreen content is shown.
            Log.d(logTag, "onAdShowedFullScreenContent");
            super.onAdShowedFullScreenContent();
        }
    };

    /**
     * Always false; it is handed to the consent helper as its debug check.
     */
    public static boolean isDebugBuild() {
        return false;
    }

    public interface DelayedAction {
        void run();
    }

    /**
     * Re-entry point for each one-second retry; it logs and runs the gate check again.
     */
    private void showAfterDelay(final DelayedAction action) {
        Log.d(logTag, "Delay show");
        runAfterDelay(action);
    }

    public void runAfterDelay(final DelayedAction action) {
        if (!iapCheckDone) Log.d(logTag, "IAP Check not finished!");
        // True once the purchase check has reported or the maximum deadline has passed.
        boolean continueAfterMax = iapCheckDone || maxDelayTime.before(Calendar.getInstance().getTime());
        // All three conditions must hold; for example, if the puzzles load at 2 s and the purchase
        // check ends at 3 s, the action runs at the first poll after 6 s.
        if (preloadedPuzzles != null && continueAfterMax && !minDelayTime.after(Calendar.getInstance().getTime())){
            action.run();
        }else {
            // Retries one second later on the uptime clock, and keeps retrying until the
            // conditions hold.
            handler.postAtTime(() -> showAfterDelay(action), SystemClock.uptimeMillis() + 1000);
            Log.d(logTag, "Delaying show");
        }
    }

    public void openMainActivity() {
        if (mainStarted) return;
        mainStarted = true;

        // Launch Main Activity
        getViewModelStore().clear();

        Intent intent = new Intent(this, MainActivity.class);
        if (preloadedPuzzles != null && preloadedPuzzles.size() > 0) {
            Bundle bundle = new Bundle();
            // putSerializable needs a Serializable, so the concrete list from the loader must
            // implement it at runtime.
            bundle.putSerializable(InitialFragment.PRELOADED_LIST_KEY,
                    (Serializable) preloadedPuzzles);
            intent.putExtra(InitialFragment.INTENT_BUNDLE_KEY, bundle);
        }
        startActivity(intent);

        // Finishing removes the splash from the back stack.
        finish();
    }

    public final void loadPreloadedPuzzles() {
        GridPackAdapter.LoadCallback listener = new GridPackAdapter.LoadCallback() {
            @Override
            public void onLoaded(List<GridPackAdapter.Item> gridContents) {
                // Storing the list releases the puzzle gate at the next poll of runAfterDelay.
                SplashActivity.storePreloadedPuzzles(SplashActivity.this, gridContents);
            }
        };
        listener.context = getApplicationContext();
        InitialFragment.loadGridPacks(getApplicationContext(), InitialFragment.GRID_TYPES, listener);
    }

    /**
     * Returns the list it stored, unchanged.
     */
    public static List storePreloadedPuzzles(SplashActivity activity, List gridContents) {
        activity.preloadedPuzzles = gridContents;
        return gridContents;
    }

    public void scheduleAdShow(final InterstitialAd interstitialAd) {

        Log.d(logTag, minDelayTime.toString());
        Log.d(logTag, Calendar.getInstance().getTime().toString());

        runAfterDelay(() -> showInterstitialOrContinue(interstitialAd));
    }

    private void onIapStatusChanged(Boolean isPlayPass) {
        Log.d("llll", "isPlayPass Observer: " + isPlayPass);
        // The purchase status is saved before the check is marked done, so a later gate pass sees
        // the current play-pass value in showInterstitialOrContinue.
        GamePreferences.getInstance(getApplicationContext()).setPlayPass(isPlayPass);
        onIapCheckDone();

        if(isPlayPass){
            Bundle bundle = new Bundle();
            bundle.putString("language", AppUtils.getDeviceLanguage());
            bundle.putString("item", "remove_ads");
            CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvents.REMOVE_ADS, bundle);
        }
    }

    private void onConsentErrorAdLoaded(InterstitialAd interstitialAd){
        scheduleAdShow(interstitialAd);
    }

    private void onConsentErrorChanged(Boolean consentError) {
        // On a consent error an interstitial is requested directly, without the consent form.
        if (consentError) {
            requestSplashInterstitial(AdLocations.SPLASH, this::onConsentErrorAdLoaded);
        }
    }

    private void onDebugPlayPassChanged(Boolean isDebugPlayPass) {
        Log.d("llll", "isDebugPlayPass Observer: " + isDebugPlayPass);
        GamePreferences.getInstance(getApplicationContext()).setPlayPass(isDebugPlayPass);
        onIapCheckDone();
    }

    private void onConsentInfoErrorAdLoaded(InterstitialAd interstitialAd){
        scheduleAdShow(interstitialAd);
    }

    private void onConsentInfoUpdatedChanged(Boolean consentInfoUpdated) {
        // A consent error takes priority over loading the form.
        if (gdprViewModel.getConsentError().getValue()) {
            requestSplashInterstitial(AdLocations.SPLASH, this::onConsentInfoErrorAdLoaded);
            return;
        }
        if (consentInfoUpdated) {
            // When consent info is updated, the form is loaded; its result arrives in
            // onFormLoadedChanged.
            gdprViewModel.loadConsentForm(this, StringDecoder.decode(""));
        }
    }

    private void onFormLoadErrorAdLoaded(InterstitialAd interstitialAd){
        scheduleAdShow(interstitialAd);
    }

    private void onFormLoadedChanged(Boolean formLoaded) {
        if (gdprViewModel.getConsentError().getValue()) {
            requestSplashInterstitial(AdLocations.SPLASH, this::onFormLoadErrorAdLoaded);
            return;
        }
        if (formLoaded) {
            // A loaded form is shown; its dismissal arrives in onFormDismissedChanged.
            gdprViewModel.showConsentForm(false);
        }
    }

    private void onFormDismissErrorAdLoaded(InterstitialAd interstitialAd){
        scheduleAdShow(interstitialAd);
    }

    private void onFormDismissedAdLoaded(InterstitialAd interstitialAd){
        scheduleAdShow(interstitialAd);
    }

    /**
     * A dismissed form, or an error, moves the flow to the splash interstitial.
     */
    private void onFormDismissedChanged(Boolean formDismissed) {
        if (gdprViewModel.getConsentError().getValue()) {
            requestSplashInterstitial(AdLocations.SPLASH, this::onFormDismissErrorAdLoaded);
        } else if (formDismissed) {
            requestSplashInterstitial(AdLocations.SPLASH, this::onFormDismissedAdLoaded);
        }
    }

    private void showInterstitialOrContinue(InterstitialAd interstitialAd){
        // The ad is shown only when one was loaded, the activity is in the foreground, and neither
        // ads-removed nor play pass is set; otherwise MainActivity opens directly.
        if(interstitialAd != null && !inBackground && !GamePreferences.getInstance(getApplicationContext()).isAdsRemoved() && !GamePreferences.getInstance(getApplicationContext()).isPlayPass()){
            interstitialAd.setFullScreenContentCallback(adCallback);
            interstitialAd.show(this);
        }else {
            openMainActivity();
        }
    }

    public void onIapCheckDone() {
        Log.d(logTag, "IAP Check Done");
        iapCheckDone = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ConsentHelper consentHelper = ConsentHelper.getInstance(this);
        super.onCreate(savedInstanceState);

        setContentView(com.wordgames.crossword.crossword500.game.R.layout.activity_main_fragment_splash);
        consentHelper.setDebugCheck(SplashActivity::isDebugBuild);

        // Volume keys control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The ad SDK is initialized before any interstitial is requested.
        com.ads.net.ad.AdManager.initialize(getApplicationContext(), new com.ads.net.ad.AdManager.InitListener());

        // Reset so the gates start closed for this activity instance.
        iapCheckDone = false;
        handler = new Handler();

        // Initial DB state
        GridDatabase.getInstance(getApplicationContext());
        // The one-row query's result is discarded; the call only exercises the database during
        // startup.
        GridDatabase.getInstance(getApplicationContext()).queryRows("tb_crossword", new String[]{"grid_type"}, null, null, null, null, null, "1");

        // Load Preloaded puzzles
        loadPreloadedPuzzles();

        ViewModelFactory vmFactory = new ViewModelFactory(getAppComponents(getApplicationContext()).billing);
        iapViewModel = new ViewModelProvider(this, vmFactory).get(IapViewModel.class);
        // Registering the billing view model's lifecycle observer ties it to this activity's
        // lifecycle.
        getLifecycle().addObserver(iapViewModel.getLifecycleObserver());

        // Both observers save the play-pass value and mark the purchase check done, so whichever
        // reports first releases that gate.
        iapViewModel.getPlayPass().observe(this, this::onIapStatusChanged);
        iapViewModel.getDebugPlayPass().observe(this, this::onDebugPlayPassChanged);

        gdprViewModel = new ViewModelProvider(this, vmFactory).get(GDPRViewModel.class);
        // Delay show for min time after Start
        Calendar c = Calendar.getInstance();
        Log.d(logTag, "Delay: now " + c.getTime().toString());
        // Minimum deadline: now plus minDelaySeconds, for example 6 s after onCreate.
        c.add(Calendar.SECOND, minDelaySeconds);
        minDelayTime = c.getTime();
        Log.d(logTag, "Delay: now + min delay: " + minDelayTime.toString());
        // Reset to the current time so the maximum deadline is measured from now, not from the
        // minimum deadline.
        c.setTime(new Date());
        Log.d(logTag, "Delay: now " + c.getTime().toString());
        c.add(Calendar.SECOND, maxDelaySeconds);
        Log.d(logTag, "Delay: now + maxDelay: " + c.getTime().toString());
        maxDelayTime = c.getTime();


        // The observers are registered before requestConsentInfo so its results reach these
        // handlers.
        gdprViewModel.getConsentInfoUpdated().observe(this, this::onConsentInfoUpdatedChanged);
        gdprViewModel.getFormLoaded().observe(this, this::onFormLoadedChanged);
        gdprViewModel.getFormDismissed().observe(this, this::onFormDismissedChanged);
        gdprViewModel.getConsentError().observe(this, this::onConsentErrorChanged);

        mainStarted = false;

        // Starts the consent flow that eventually leads to the splash interstitial.
        gdprViewModel.requestConsentInfo(getApplicationContext(), StringDecoder.decode(""));
    }

    @Override
    public void onDestroy() {
        // Drops the pending one-second retries so no delayed action runs after destruction.
        handler.removeCallbacksAndMessages(null);
        handler = null;

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
