/*
 * Hosts the game's fragments and ties them to ads, analytics, purchases and consent. On creation
 * it shows the initial fragment, starts promo and ad loading, loads the puzzle list and logs start
 * events. It then creates the purchase and consent view models, whose observers write purchase
 * state into preferences and back into the current fragment. The current fragment is held in the
 * inherited listener field, and most methods branch on whether it is the list fragment or a
 * crossword grid. While started, a broadcast receiver passes download progress to the UI thread.
 * Side-menu clicks, back presses and key presses go to dialogs, links or the fragment.
 */
package com.solsavel.cw.crossword;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.us.lib.utils.GDPRViewModel;
import com.wordgames.crossword.crossword500.game.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import unnamed.AnalyticsEvents;
import unnamed.AppLinks;
import unnamed.AdLocations;
import unnamed.AppUtils;
import unnamed.GamePreferences;
import unnamed.IapViewModel;
import unnamed.PuzzleStore;
import unnamed.SideMenu;
import unnamed.StringDecoder;
import unnamed.ViewModelFactory;

public class MainActivity extends IAPActivity
        implements SideMenu.Listener {

    public OnlineNetworkStateChangeReceiver onlineReceiver = new OnlineNetworkStateChangeReceiver();
    /**
     * Set by registerDownloadReceiver from onStart and stays null until then, which onStop checks
     * before unregistering.
     */
    public BroadcastReceiver downloadReceiver = null;

    /**
     * Created only when a reset of all grids is confirmed, so it stays null if no reset was ever
     * started; onResetAllGridsDone and onDestroy dismiss it.
     */
    public ProgressDialog progressDialog = null;

    /**
     * Observer for the debug flag; it writes into the same play-pass preference as
     * onPlayPassChanged, so whichever observer fires last decides the stored value, then the
     * current fragment redraws for the new purchase state.
     */
    private void onDebugPlayPassChanged(Boolean isDebugPlayPass) {

        Log.d("llll", "isDebugPlayPass Observer: " + isDebugPlayPass);
        GamePreferences.getInstance(MainActivity.this).setPlayPass(isDebugPlayPass);
        refreshGameState();
    }

    /**
     * Only the list fragment shows a download queue; while a crossword grid is on screen the
     * progress value is dropped.
     */
    private void updateDownloadProgress(int progress) {
        if (listener instanceof InitialFragment) {
            InitialFragment initialFragment = (InitialFragment) listener;
            initialFragment.setDownloadQueueUi(progress);
        }
    }

    /**
     * Callback from PuzzleStore.resetAllGrids; the result string is not used. It refreshes
     * whichever fragment is showing, then removes the spinner that onResetAllGridsClicked created,
     * so it relies on that dialog existing.
     */
    private void onResetAllGridsDone(String result) {
        refreshGameView();
        progressDialog.dismiss();
    }

    /**
     * A cancelable spinner is shown before the reset starts and stays up until onResetAllGridsDone
     * dismisses it.
     */
    private void onResetAllGridsClicked(View view) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(R.string.menu_reset_all_grids_wait_message));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        PuzzleStore.resetAllGrids(this, this::onResetAllGridsDone);
    }

    public static void onResetAllGridsCancelled(View view) {
    }

    /**
     * Maps the tapped tab to index 0, 1 or 2 and stores it as the weekly tab when the puzzle type
     * is 2, otherwise as the daily tab. An id that matches no case keeps the default of 1. For
     * example, tapping puzzle_tab_2 while type 1 is selected stores daily tab 2.
     */
    public static void onPuzzleTabClicked(Context context, int selectedPuzzleType, View v, View tab) {
        int tabId = tab.getId();
        int tabNumber = 1;
        switch (tabId) {
            case R.id.puzzle_tab_0:
                tabNumber = 0;
                break;
            case R.id.puzzle_tab_1:
                tabNumber = 1;
                break;
            case R.id.puzzle_tab_2:
                tabNumber = 2;
                break;
        }

        if (2 == selectedPuzzleType) {
            GamePreferences.getInstance(context).setWeeklyTab(tabNumber);
        } else {
            GamePreferences.getInstance(context).setDailyTab(tabNumber);
        }
        updateTabSelection(context, selectedPuzzleType, v);
    }

    /**
     * Sets all three tabs to the inactive background first, then reads the stored index for the
     * current type and builds the view id name puzzle_tab_N at run time. The stored index must be
     * 0, 1 or 2 for findViewById to find a view to mark active.
     */
    public static void updateTabSelection(Context context, int selectedPuzzleType, View v) {
        v.findViewById(R.id.puzzle_tab_0).setBackgroundResource(R.drawable.tab_inactive_name_bg);
        v.findViewById(R.id.puzzle_tab_1).setBackgroundResource(R.drawable.tab_inactive_name_bg);
        v.findViewById(R.id.puzzle_tab_2).setBackgroundResource(R.drawable.tab_inactive_name_bg);

        int activeTabNumber = GamePreferences.getInstance(context).getDailyTab();
        if (2 == selectedPuzzleType) {
            activeTabNumber = GamePreferences.getInstance(context).getWeeklyTab();
        }

        int id = context.getResources().getIdentifier(
                "puzzle_tab_" + activeTabNumber, "id", context.getPackageName());
        v.findViewById(id).setBackgroundResource(R.drawable.tab_active_name_bg);
    }

    /**
     * Stores the live play-pass value and refreshes the fragment; the analytics event is logged
     * each time the value arrives as true, never when it is false.
     */
    private void onPlayPassChanged(Boolean isPlayPass) {

        Log.d("llll", "isPlayPass Observer: " + isPlayPass);
        GamePreferences.getInstance(MainActivity.this).setPlayPass(isPlayPass);
        refreshGameState();

        if (isPlayPass) {

            Bundle params = new Bundle();
            params.putString("language", AppUtils.getDeviceLanguage());
            params.putString("item", "remove_ads");
            CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvents.PLAY_PASS_ACTIVE, params);

        }
    }

    /**
     * Returns false and hides the container when consent info is not yet updated or remove-ads was
     * bought, logging the reason each time. Otherwise it loads an ad into the banner and returns
     * true. A missing banner is first created to fill the container, with the adaptive size and a
     * unit id chosen by test mode.
     */
    public boolean loadBanner(Context activity, LinearLayout adContainer, AdView banner, AdListener adListener) {
        if (!gdprViewModel.getConsentInfoUpdated().getValue()) {
            adContainer.setVisibility(View.GONE);
            Log.d("IAB_IAP_TAG", "loadBanner_MainActivity GDP return");

            Bundle params = new Bundle();
            params.putString("reason", "gdp_check_not_completed");
            CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvents.AD_NOT_LOADED, params);
            return false;
        }

        // The consent check runs first, so an ad-free user whose consent is still pending is
        // logged with the consent reason.
        if (GamePreferences.getInstance(this).isRemoveAdsBought()) {
            Log.d("IAB_IAP_TAG", "loadBanner_MainActivity not loading");

            adContainer.setVisibility(View.GONE);
            Bundle params = new Bundle();
            params.putString("item", "banner");
            params.putString("reason", "remove_ads_bought");
            CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvents.AD_NOT_LOADED, params);
            return false;
        }

        // A banner passed in is reused as it is; only a null banner leads to a new view, and that
        // view replaces everything already in the container.
        if (banner == null) {
            // Create a new ad view.
            banner = new AdView(activity);
            adContainer.removeAllViews();
            adContainer.addView(
                    banner,
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            // Set the adSize and adUnitID.
            banner.setAdSize(getAdaptiveBannerSize());

            if (AppLinks.getInstance().isTestMode()) {
                banner.setAdUnitId(StringDecoder.decode(""));
            } else {
                banner.setAdUnitId(StringDecoder.decode(""));
            }

            banner.setAdListener(adListener);

        }

        Log.d("GDPR", "loadBanner");
        // The request is built by the consent view model from the extras kept in preferences.
        Bundle requestBundle = GamePreferences.getAdRequestExtras();
        Log.d("GDPR", "requestBundle: " + requestBundle.toString());
        AdRequest request = gdprViewModel.buildAdRequest(activity, requestBundle);
        banner.loadAd(request);

        return true;
    }

    /**
     * Does nothing while no fragment is attached. The list fragment reloads its grid list, the
     * crossword fragment reloads its grid, and any other fragment type is left alone.
     */
    public void refreshGameView() {
        if (listener != null) {
            if (listener instanceof InitialFragment) {
                final InitialFragment initialFragment = (InitialFragment) listener;
                initialFragment.refreshGridList();
            } else if (listener instanceof CrosswordFragment) {
                CrosswordFragment crosswordFragment = (CrosswordFragment) listener;
                crosswordFragment.reloadGrid();
            }
        }
    }

    @Override
    public void onItemClick(SideMenu.Item item) {
        // Items are matched by their visible title against localized strings, so a title must
        // equal its string resource exactly. Rate, exit and policy return at once. Reset and
        // preferences fall through to the promo loop, which acts only if a promoted app has the
        // same title.
        if (item != null && item.title != null) {
            if (item.title.equals(getString(R.string.menu_button_rateme))) {

                Bundle params = new Bundle();
                params.putString("language", AppUtils.getDeviceLanguage());
                params.putString("item", "menu_button");
                CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvents.RATE_APP_CLICK, params);

                AppLinks.getInstance().rateApp(this, getPackageName());
                return;
            } else if (item.title.equals(getString(R.string.menu_reset_all_grids))) {
                AppUtils.showConfirmDialog(this, getResources().getString(R.string.menu_reset_all_grids_message),
                        this::onResetAllGridsClicked, MainActivity::onResetAllGridsCancelled);
            } else if (item.title.equals(getString(R.string.menu_preferences))) {
                startActivity(new Intent(this, PreferencesActivity.class));
            } else if (item.title.equals(getString(R.string.menu_button_exit))) {
                // finish runs after handleClose whether it showed the rate fragment or had already
                // finished, so the activity always ends on exit.
                SideMenu.close();
                handleClose();
                finish();
                return;
            } else if (item.title.equals(getString(R.string.preferences_category_policy))) {
                // When consent info is loaded and the user is in the EEA or the region is unknown,
                // the consent flow is requested again. Otherwise the policy page opens in a viewer
                // app and the open is logged.
                if (gdprViewModel.getConsentInfoUpdated().getValue() && gdprViewModel.getEeaOrUnknown().getValue()) {
                    gdprViewModel.requestConsentInfo(this, StringDecoder.decode(""));
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(StringDecoder.decode(""))));

                    Bundle params = new Bundle();
                    params.putString("language", AppUtils.getDeviceLanguage());
                    CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvents.PRIVACY_POLICY_OPEN, params);
                }
                return;
            }

            // handle events of icons on menu bar
            if ( com.a.net.ad.PromoManager.hasApps(this) ) {
                //application events
                Iterator<com.a.net.ad.PromoData.AppInfo> iterator = com.a.net.ad.PromoManager.getApps(this).iterator();
                // Opens the first promoted app whose title equals the clicked title, then stops.
                while (iterator.hasNext()) {
                    com.a.net.ad.PromoData.AppInfo appInfo = iterator.next();
                    if (!item.title.equals(appInfo.title)) {
                        continue;
                    }
                    com.a.net.ad.PromoManager.openApp(this, appInfo.packageName, true, appInfo);
                    break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Order matters: an open side menu closes first, then the fragment may consume the press,
        // then the list screen runs the close flow instead of default back handling. listener must
        // be non-null here.
        if (SideMenu.isOpen()) {
            SideMenu.close();
            return;
        }

        // the current fragment may consume the back press
        if (listener.onBackPressed()) {
            return;
        }
        if (listener instanceof InitialFragment) {
            handleClose();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        replaceFragment(InitialFragment.newInstance(), false);
        com.a.net.ad.PromoManager.init(this, new com.a.net.ad.PromoManager.Config());
        // The policy menu item is added only if the fragment just placed is already the current
        // listener.
        if (listener instanceof InitialFragment) {
            ((InitialFragment) listener).addPolicyMenuItem();
        }
        requestInterstitial(AdLocations.APP_START, null);

        loadPuzzleList();

        Bundle params = new Bundle();
        params.putString("language", AppUtils.getDeviceLanguage());
        CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvents.APP_START, params);

        loadRewardedAd();

        configureTestIAPViews();

        // Log an event when the stored day is a known day different from today
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.setTime(new Date());
        String dayOfWeek = AppUtils.getDayName(todayCalendar);
        // Concatenating with an empty string turns a null stored day into the text null, which
        // matches no day name, so no event is logged.
        String lastDay = "" + GamePreferences.getInstance(this).getLastDay();
        // Example: stored Monday with today Tuesday logs Monday,Tuesday; stored Tuesday with today
        // Tuesday logs nothing; a value that is not a day name logs nothing.
        for (String day : AppUtils.getDayNames()) {
            if (lastDay.equals(day)) {
                if (!dayOfWeek.equals(lastDay)) {

                    Bundle params2 = new Bundle();
                    params2.putString("language", AppUtils.getDeviceLanguage());
                    params2.putString("item", lastDay + "," + dayOfWeek);
                    CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvents.DAILY_PUZZLE_UNLOCKED, params2);
                }
                break;
            }
        }
        // Today is stored on every start, so the next start compares against it.
        GamePreferences.getInstance(this).setLastDay(dayOfWeek);

        CrosswordParentActivity.getAnalytics().setUserProperty("notify_daily_puzzles",
                String.valueOf(GamePreferences.getInstance(this).isNotifyDailyPuzzles()));
        CrosswordParentActivity.getAnalytics().setUserProperty("notification_dtm_cfg",
                remoteConfig.getStringValue(RemoteConfigManager.RemoteConfigKey.remote_notification_dtm_cfg));

        // Both view models come from one factory built on the billing component. The observers are
        // attached after the purchase view model's lifecycle observer is registered.
        ViewModelFactory factoryModule = new ViewModelFactory(getAppComponents(this).billing);
        iapViewModel = new ViewModelProvider(this, factoryModule).
                get(IapViewModel.class);

        getLifecycle().addObserver(iapViewModel.getLifecycleObserver());
        iapViewModel.getPlayPass().observe(this, this::onPlayPassChanged);
        iapViewModel.getDebugPlayPass().observe(this, this::onDebugPlayPassChanged);
        // gdprViewModel is assigned only here, at the end of onCreate, and loadBanner and the
        // policy menu item read it.
        gdprViewModel = new ViewModelProvider(this, factoryModule).
                get(GDPRViewModel.class);
        gdprViewModel.requestConsentInfo(this, StringDecoder.decode(""));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment gets the key first; keys it does not handle go to the default handling.
        if ( listener.handleKeyDown(keyCode, event) ) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so progress reaches the UI only while the
        // activity is started.
        registerDownloadReceiver();
    }

    @Override
    public void onStop() {
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }

    public final void registerDownloadReceiver() {
        // Each call makes a new receiver and overwrites the field, so each call must be paired
        // with one unregister in onStop. The progress extra falls back to 0 when it is absent.
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int progress = intent.getIntExtra("com.wordgames.crossword.crossword500.game.progress", 0);

                MainActivity.this.onDownloadProgress(progress);
            }
        };

        registerReceiver(downloadReceiver, new IntentFilter("com.wordgames.crossword.crossword500.game.downloadprogress"));
    }

    public void onDownloadProgress(int progress) {
        // Posts to the UI thread, so this can be called from any thread.
        runOnUiThread(() -> updateDownloadProgress(progress));
    }

    public void handleClose() {
        // Remote config chooses the exit path: show the rate fragment with slide and fade
        // animations, or finish at once.
        if (remoteConfig.getBooleanValue(RemoteConfigManager.RemoteConfigKey.remote_show_rate_app_before_close)) {
            replaceFragmentWithAnimation(RateAppFragment
                            .newInstance(),
                    R.anim.from_left_to_center, R.anim.fade_out,
                    R.anim.from_bottom_to_center, R.anim.fade_out,
                    false);
        } else {
            finish();
        }
    }

    public void refreshGameState() {
        // Called from both purchase observers; listener must already be set.
        listener.updateUiAfterIap();
    }

    public final void configureTestIAPViews() {
            // Runs on every onCreate before the observers are attached. It logs an event and sets
            // the stored play-pass flag to false, and the observers may later overwrite it with
            // the live value.
            Log.d("IAB_IAP_TAG", "configureTestIAPViews force");

            Bundle params = new Bundle();
            CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvents.TEST_IAP_CONFIGURED, params);
            GamePreferences.getInstance(this).setPlayPass(false);

    }

    public void loadPuzzleList() {
        // Loads only the stored game language over PuzzleLoader.DOWNLOAD_DAYS. The local-load
        // callback is ignored, and the final callback refreshes the view on the UI thread whether
        // or not the data came from remote.
        new PuzzleLoader(this).load(new PuzzleLoader.Callback() {
            @Override
            public void onLocalPuzzlesLoaded(List<PuzzleDownloadTask.DownloadedPuzzle> downloadedPuzzles) {
            }

            @Override
            public void onPuzzlesLoaded(List<PuzzleDownloadTask.DownloadedPuzzle> downloadedPuzzles, boolean isRemote) {
                runOnUiThread(() -> {
                    refreshGameView();
                });
            }
        }, new String[]{GamePreferences.getInstance(this).getGameLanguage()}, PuzzleLoader.DOWNLOAD_DAYS);
    }

}
