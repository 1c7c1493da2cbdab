/*
 * Base activity for the game screens: it swaps fragments in R.id.main_container, runs Google
 * Mobile Ads banners, interstitials and rewarded ads, sends Firebase analytics through a static
 * tracker, and switches between immersive and plain fullscreen UI. Interstitials go through
 * requestInterstitial or requestSplashInterstitial, which pick a unit and call
 * requestInterstitialFor; that method fills either the splash or the ordinary slot.
 * showInterstitialWithCallback shows a slot's ad only once that slot's next-show time has passed,
 * and only while the activity is started. When the ad is dismissed, interstitialContentCallback
 * clears both slots, restarts the intervals and reloads using the last request's parameters.
 * Rewarded ads follow a similar cycle, reloading from their dismissal callback. The next-show
 * times and the analytics tracker are static, so every instance of this activity shares them.
 */
package com.solsavel.cw.crossword;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.us.lib.utils.GDPRViewModel;
import com.wordgames.crossword.crossword500.game.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import unnamed.AnalyticsEvents;
import unnamed.AppLinks;
import unnamed.GamePreferences;
import unnamed.IapViewModel;
import unnamed.PurchaseListener;
import unnamed.StringDecoder;

public class CrosswordParentActivity extends FragmentActivity implements LifecycleObserver {

    /**
     * Receives the loaded ad, or null when loading is filtered by remote config, skipped for
     * remove-ads buyers, or fails; if the slot already holds an ad, that ad is passed instead.
     */
    public interface InterstitialLoadCallback {
        void onLoaded(@Nullable final InterstitialAd ad);
    }

    /**
     * Wraps FirebaseAnalytics so that calls made before setAnalytics has run are dropped instead
     * of failing on null.
     */
    public static class AnalyticsTracker {
        public FirebaseAnalytics analytics;

        public void setAnalytics(FirebaseAnalytics ana) {
            analytics = ana;
        }

        public void logEvent(String id, Bundle b) {
            if (analytics == null) return;
            analytics.logEvent(id, b);
        }

        public void setUserProperty(String key, String value) {
            if (analytics == null) return;
            analytics.setUserProperty(key, value);
        }
    }

    public GDPRViewModel gdprViewModel;
    /**
     * Static, so every instance of the activity shares one gate for ordinary interstitials; it
     * starts at class-load time, which means the first show is not held back by any interval.
     */
    public static Date nextLongIntervalTime = new Date();
    /**
     * Gate for splash interstitials, read by showInterstitialWithCallback when splash is true and
     * moved forward by resetInterstitialIntervals.
     */
    public static Date nextShortIntervalTime = new Date();
    /**
     * Maintained by the ON_STOP and ON_START observers; showInterstitialWithCallback refuses to
     * show while this is true.
     */
    public boolean inBackground = false;
    public InterstitialAd splashInterstitial;
    public InterstitialAd interstitial;
    /**
     * Together with the next two fields, records the unit, slot and flags each time a load starts,
     * so the dismiss callback can request a replacement with the same parameters.
     */
    public String interstitialAdUnitId = null;
    public boolean lastRequestSplash = false;
    public int lastRequestFlags = 0;
    public Calendar intervalCalendar = Calendar.getInstance();
    /**
     * Overwritten on every showInterstitialWithCallback call; interstitialContentCallback notifies
     * it when the shown ad closes or fails to show.
     */
    public AdCallback showCallback = null;

    public RemoteConfigManager remoteConfig = new RemoteConfigManager();
    public static AnalyticsTracker analytics = new AnalyticsTracker();

    public static AnalyticsTracker getAnalytics() { return analytics; }

    /**
     * Called from InitTask.doInBackground, so both steps run off the main thread; AnalyticsTracker
     * drops any event logged before this binds it.
     */
    public void initAnalytics() {
        analytics.setAnalytics( FirebaseAnalytics.getInstance( getApplicationContext() ) );
        remoteConfig.fetchConfig();
    }

    /**
     * Runs initAnalytics off the main thread and does no further work when the background step
     * finishes.
     */
    public static class InitTask extends AsyncTask<Void, Context, Void> {

        public final Context appContext;
        public final CrosswordParentActivity activity;

        public InitTask(CrosswordParentActivity activity) {
            appContext = activity.getApplicationContext();
            this.activity = activity;
        }

        @Override
        public Void doInBackground(Void... voids) {
            if (activity != null) {
                activity.initAnalytics();
            }
            return null;
        }
    }

    /**
     * Attached to each loaded rewarded ad. Every outcome clears rewardedAd, so isRewardedAdLoaded
     * reports false afterwards, but only a dismissal starts loading the next ad.
     */
    public FullScreenContentCallback rewardedContentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            // Called when ad is dismissed.
            Log.d("IAB_IAP_TAG", "default REWARD onAdDismissedFullScreenContent callback.....");
            rewardedAd = null;
            loadRewardedAd();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            // Called when ad fails to show.
            Log.d("IAB_IAP_TAG", "default REWARD onAdFailedToShowFullScreenContent callback.....");
            rewardedAd = null;
        }

        @Override
        public void onAdShowedFullScreenContent() {
            // Called when ad is shown.
            Log.d("IAB_IAP_TAG", "default REWARD onAdShowedFullScreenContent callback.....");
            rewardedAd = null;
        }
    };

    /**
     * Shared by the splash and ordinary slots, since requestInterstitialFor attaches this same
     * instance to every loaded interstitial.
     */
    public FullScreenContentCallback interstitialContentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            Log.d("IAB_IAP_TAG", "default onAdDismissedFullScreenContent callback.....");
            // Both slots are cleared whichever of the two ads was shown.
            splashInterstitial = null;
            interstitial = null;
            if (showCallback != null) showCallback.onDismissed();
            // Intervals restart from the moment of dismissal, so the next show has to wait the
            // configured minutes from now.
            resetInterstitialIntervals();
            // Repeats the most recent load request; the null callback means nobody is told when
            // the replacement arrives.
            requestInterstitialFor(interstitialAdUnitId, lastRequestSplash, lastRequestFlags, null);
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull com.google.android.gms.ads.AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            Log.d("IAB_IAP_TAG", "default onAdFailedToShowFullScreenContent callback.....");
            // A failed show clears both slots and notifies showCallback, but it neither resets the
            // intervals nor reloads.
            splashInterstitial = null;
            interstitial = null;
            if (showCallback != null) showCallback.onDismissed();
        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            Log.d("IAB_IAP_TAG", "default onAdShowedFullScreenContent callback.....");
            // Slots are emptied as soon as the ad is on screen, so another show call made during
            // the ad finds nothing to show.
            splashInterstitial = null;
            interstitial = null;

        }
    };

    /**
     * Every path calls cb exactly once when it is non-null: on a filter refusal, a remove-ads
     * skip, an already-filled slot, or when the async load succeeds or fails.
     */
    public final void requestInterstitialFor(final String adUnit, final boolean splash, final int flags,
                                        InterstitialLoadCallback cb) {
        // Remote config may restrict the placements (flag bits) allowed to load interstitials
        if (remoteConfig.getLongValue(RemoteConfigManager.RemoteConfigKey.remote_interstitial_show_control) > 0) {
            // Every bit set in flags must also be set in the control value. For example, with
            // control 6 (binary 110), flags 2 passes and flags 1 is refused with cb getting null.
            // A control of zero or less turns the filter off.
            if ((remoteConfig.getLongValue(RemoteConfigManager.RemoteConfigKey.remote_interstitial_show_control) & flags) != flags) {
                Log.d("IAB_IAP_TAG", "aaaSplash filter return");
                if (cb != null) cb.onLoaded(null);
                return;
            }
        }

        final InterstitialLoadCallback callback = cb;

        // Only the remove-ads purchase is checked here; subscribers are blocked later, at show
        // time.
        boolean bought = GamePreferences.getInstance(this).isRemoveAdsBought();
        if (bought ) {
            Log.d("IAB_IAP_TAG", "aaaSplash requestNewSplashInterstitial not loading");
            Bundle bundle = new Bundle();
            bundle.putString("item", "load_splash_interstitial");
            bundle.putString("reason", "remove_ads_bought");
            analytics.logEvent(AnalyticsEvents.AD_SKIPPED, bundle);
            if (cb != null) cb.onLoaded(null);
        } else if ( (!splash && interstitial == null) || (splash && splashInterstitial == null) ) {
            Log.d("IAB_IAP_TAG", "requestNewSplashInterstitial requesting");

            // Saved before the async load starts so that interstitialContentCallback can repeat
            // this exact request after a dismissal.
            this.interstitialAdUnitId = adUnit;
            this.lastRequestSplash = splash;
            this.lastRequestFlags = flags;

            InterstitialAd.load(this,adUnit, new AdRequest.Builder().build(),
                    new InterstitialAdLoadCallback(){
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            // The content callback is attached before the ad is stored, so any
                            // later show of this ad reaches the dismissal handling.
                            interstitialAd.setFullScreenContentCallback(interstitialContentCallback);

                            if (splash) splashInterstitial = interstitialAd;
                            else interstitial = interstitialAd;

                            if (callback != null) callback.onLoaded(interstitialAd);

                            Log.i( "interstitial", "onAdLoaded");
                        }
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            // Handle the error
                            Log.i( "interstitial", loadAdError.getMessage() );

                            if (splash) splashInterstitial = null;
                            else interstitial = null;

                            if (callback != null) callback.onLoaded(null);
                        }
                    });
        } else {
            Log.d("IAB_IAP_TAG", "requestNewInterstitial/requestNewSplashInterstitial NOT requesting");
            // The slot is already filled, so cb gets the held ad, and this call's unit and flags
            // are not recorded.
            if (cb != null) cb.onLoaded(splash ? splashInterstitial : interstitial);
        }
    }

    /**
     * Finds R.id.loader on first use and caches it; hideLoader does nothing until showLoader has
     * found the view.
     */
    public void showLoader() {
        if (loaderView == null) loaderView = findViewById(R.id.loader);
        loaderView.setVisibility(View.VISIBLE);
    }

    public void hideLoader() {
        if ( loaderView != null ) loaderView.setVisibility(View.INVISIBLE);
    }

    public CrosswordApplication.BillingHolder getAppComponents(Context context) {
        return CrosswordApplication.getComponents(context);
    }

    public IapViewModel iapViewModel;

    /**
     * Replaces whatever fragment R.id.main_container holds. Exceptions from the transaction, such
     * as committing after the state has been saved, are printed and swallowed, so the navigation
     * simply does not happen.
     */
    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_container, fragment);
            if (addToBackStack) transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same as replaceFragment, with the four animation resources applied to the enter, exit and
     * back-stack pop transitions.
     */
    public void replaceFragmentWithAnimation(Fragment fragment, int enter, int exit, int popEnter, int popExit, boolean addToBackStack) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(enter, exit, popEnter, popExit);
            transaction.replace(R.id.main_container, fragment);
            if (addToBackStack) transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * popBackStack is asynchronous and pops the top back-stack entry; exceptions are printed and
     * swallowed.
     */
    public void popBackStackWithAnimation(Fragment fragment, int enter, int exit, int popEnter, int popExit ) {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(enter, exit, popEnter, popExit);
            fragmentManager.popBackStack();
            transaction.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * attach only re-attaches a fragment that was detached earlier; it does not place a new
     * fragment in a container. A null fragment is ignored.
     */
    public void addFragment(Fragment fragment, boolean addToBackStack) {
        if (fragment != null) {
            try {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(0, 0, 0, 0);
                transaction.attach(fragment);

                if (addToBackStack) transaction.addToBackStack(null);

                transaction.commit();
            }
            catch (Exception e){
                e.printStackTrace();
            }

        }
    }
    /**
     * Converts the screen width from pixels to dp and truncates it (1080 px at density 2.75 gives
     * 392 dp), then asks the ads SDK for an anchored adaptive banner of that width in the current
     * orientation.
     */
    public AdSize getAdaptiveBannerSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);

    }

    /**
     * Returns false and hides container for remove-ads buyers. Otherwise it returns true whether
     * or not a new banner was created; the listener shows container only once an ad loads and
     * hides it on failure.
     */
    public boolean loadBanner(Context context, LinearLayout container) {

        boolean bought = GamePreferences.getInstance(this).isRemoveAdsBought();
        if (bought) {
            Log.d("IAB_IAP_TAG", "loadFragmentBanner_ParentActivity not loading");
            container.setVisibility(View.GONE);
            Bundle bundle = new Bundle();
            bundle.putString("item", "banner");
            bundle.putString("reason", "remove_ads_bought");
            analytics.logEvent(AnalyticsEvents.AD_SKIPPED, bundle);
            return false;
        } else {
            Log.d("IAB_IAP_TAG", "loadFragmentBanner_ParentActivity loading...");
        }

        com.google.android.gms.ads.AdListener adListener = new com.google.android.gms.ads.AdListener(){
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);
                Log.d("aaaaaa", "onAdFailedToLoad");
                container.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d("aaaaaa", "onAdLoaded");
                container.setVisibility(View.VISIBLE);
            }
        };

        com.google.android.gms.ads.AdView bannerAdView = null;
        Log.d("kkk","1");
        // A new banner empties the container first, so the banner becomes its only child and
        // carries the tag that later calls look for.
        if ( container.findViewWithTag("admob_ad_view_tag") == null ) {
            Log.d("kkk","2");
            bannerAdView = new com.google.android.gms.ads.AdView( context );
            bannerAdView.setTag("admob_ad_view_tag");
            container.removeAllViews();
            container.addView( bannerAdView );

            // Size and unit are set once, when the banner is created; a reused banner keeps the
            // width computed at that time.
            bannerAdView.setAdSize( getAdaptiveBannerSize() );
            if ( AppLinks.getInstance().isTestMode() ) {
                bannerAdView.setAdUnitId( StringDecoder.decode("") );
            } else {
                bannerAdView.setAdUnitId( StringDecoder.decode("") );
            }
            // Keeps focus from moving into the banner's child views.
            bannerAdView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            bannerAdView.setAdListener( adListener );
        }
        Log.d("kkk","3");
        // The container already holds a banner when the tagged view exists
        if ( bannerAdView != null ) bannerAdView.loadAd( new AdRequest.Builder().build() );

        return true;
    }

    /**
     * Picks the ordinary interstitial unit according to test mode and loads it into the non-splash
     * slot.
     */
    public void requestInterstitial( int flags, InterstitialLoadCallback callback ) {
        Log.d("IAB_IAP_TAG", "requestNewInterstitial");

        String adUnit;

        if ( AppLinks.getInstance().isTestMode() ) {
            adUnit = StringDecoder.decode("");
        } else {
            adUnit = StringDecoder.decode("");
        }

        requestInterstitialFor(adUnit, false, flags, callback);
    }

    /**
     * Same as requestInterstitial, but loads into the splash slot, which
     * showInterstitialWithCallback gates with the short interval.
     */
    public void requestSplashInterstitial( int flags, InterstitialLoadCallback callback){
        Log.d("IAB_IAP_TAG", "requestNewSplashInterstitial");

        String adUnit;

        if ( AppLinks.getInstance().isTestMode() ) {
            adUnit = StringDecoder.decode("");
        } else {
            adUnit = StringDecoder.decode("");
        }

        requestInterstitialFor(adUnit, true, flags, callback);
    }

    public interface AdCallback {
        /**
         * Called when the ad is dismissed or fails to show.
         */
        void onDismissed();

        /**
         * Called when showInterstitialWithCallback declines: ads removed, user subscribed,
         * interval not yet reached, activity in background, or no ad loaded.
         */
        void onNotShown();
    }

    /**
     * Sets each next-show time to now plus its remote-config minutes, cast to int. For example,
     * long 3 and short 1 make ordinary ads wait three minutes and splash ads wait one.
     */
    public final void resetInterstitialIntervals() {
        Log.d("lllll", "resetInterstitialIntervals");
        int longInterval  = (int)remoteConfig.getLongValue(RemoteConfigManager.RemoteConfigKey.remote_interstitial_long_interval);
        int shortInterval = (int)remoteConfig.getLongValue(RemoteConfigManager.RemoteConfigKey.remote_interstitial_short_interval);
        Log.d("lllll", "resetInterstitialIntervals longInterval " + longInterval);
        Log.d("lllll", "resetInterstitialIntervals shortInterval " + shortInterval);

        // use one-minute intervals when the consent info has been updated,
        // the user is in the EEA (or the region is unknown)
        // and ads are not personalized
        if ( gdprViewModel.getConsentInfoUpdated().getValue()
                && gdprViewModel.getEeaOrUnknown().getValue()
                && !gdprViewModel.isPersonalized() ) {
            Log.d("GDPR", "longInterval:  " + 1);
            longInterval = 1; shortInterval = 1;
        }

        // The calendar is reset to now before each add, so the short deadline is not built on top
        // of the long one.
        intervalCalendar.setTime(new Date());
        intervalCalendar.add(Calendar.MINUTE, longInterval);
        nextLongIntervalTime = intervalCalendar.getTime();

        intervalCalendar.setTime(new Date());
        intervalCalendar.add(Calendar.MINUTE, shortInterval);
        nextShortIntervalTime = intervalCalendar.getTime();
    }

    public final boolean shouldUseImmersiveMode() {
        return GamePreferences.getInstance(this).isImmersiveModeEnabled();
    }
    public PurchaseListener listener;

    public void setListener(PurchaseListener li) {
        listener = li;
    }

    public boolean bannerVisible = false;

    public void setBannerVisible(boolean visible) {
        bannerVisible = visible;
    }

    public View loaderView = null;

    /**
     * Registered on this activity's own lifecycle in onCreate, so it follows this activity's
     * ON_STOP and ON_START, not the whole app's.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        Log.d("ddd", "isAppInRunningBackground: true");
        inBackground = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        Log.d("ddd", "isAppInRunningBackground: false");
        inBackground = false;
    }

    /**
     * requestWindowFeature has to run before any content view is set, so subclasses need to call
     * super.onCreate before setContentView.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLifecycle().addObserver(this);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int flags) {

                    }
                });

        // Analytics setup runs in the background; events logged before it finishes are dropped by
        // AnalyticsTracker.
        new InitTask(this).execute();

        // Starts the ads SDK and only logs each adapter's status when initialization completes; ad
        // loads elsewhere do not wait for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (String adapterClass : statusMap.keySet()) {
                    AdapterStatus status = statusMap.get(adapterClass);
                    Log.d("MyApp", String.format(
                            "Adapter name: %s, Description: %s, Latency: %d",
                            adapterClass, status.getDescription(), status.getLatency()));
                }
            }
        });
    }

    /**
     * Reapplies the chosen UI mode every time the window regains focus, reading the preference
     * again each time, so a changed setting takes effect on the next focus gain.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (shouldUseImmersiveMode()) {
                enableImmersiveMode();
            } else {
                applyNonImmersiveUi();
            }
        }
    }

    public final void applyNonImmersiveUi() {
        // Non-immersive mode - fullscreen layout without hiding the navigation bar
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // This clears the FLAG_LAYOUT_NO_LIMITS that onCreate added, while keeping fullscreen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public final void enableImmersiveMode() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // With sticky immersive, a swipe reveals the bars only briefly, and they hide again
        // without needing a focus change.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
        );
    }

    public boolean isBannerVisible() { return bannerVisible; }

    // Interstitial

    public boolean showInterstitial(boolean splash) {
        // Passing null also clears any showCallback left from an earlier call.
        return showInterstitialWithCallback(splash, null);
    }

    /**
     * Returns true only when it actually calls show; the ad's content callback later reports
     * dismissal. Every declined case returns false and calls onNotShown.
     */
    public boolean showInterstitialWithCallback(boolean splash, AdCallback cb) {

        // Stored even when null, because interstitialContentCallback reads this field when the ad
        // closes.
        showCallback = cb;
        boolean bought = GamePreferences.getInstance(this).isRemoveAdsBought();

        // Subscribers are skipped here as well, although the logged reason still says
        // remove_ads_bought.
        if ( bought || GamePreferences.getInstance(this).isSubscribed() ) {
            Log.d("IAB_IAP_TAG", "showInterstitial exiting");
            Bundle bundle = new Bundle();
            bundle.putString("item", "show_interstitial");
            bundle.putString("reason", "remove_ads_bought");
            analytics.logEvent(AnalyticsEvents.AD_SKIPPED, bundle);

            if (cb != null) cb.onNotShown();
            return false;
        }

        // Splash ads use the short gate and ordinary ads the long one; with short 1 and long 3
        // after a dismissal, a splash ad can show after one minute and an ordinary ad after three.
        Date intervalCheckDate = splash ? nextShortIntervalTime :
                nextLongIntervalTime;

        InterstitialAd ad = splash ? splashInterstitial : interstitial;
        // A compareTo result of zero or less means the allowed time is now or already past.
        if ( intervalCheckDate.compareTo(new Date()) <= 0 && !inBackground && ad != null ) {
            Log.d("IAB_IAP_TAG", "showInterstitial showing.....");

            ad.show(CrosswordParentActivity.this);
            return true;
        } else {
            Log.d("IAB_IAP_TAG", "showInterstitial onNotShowing.....");

            if (showCallback != null) showCallback.onNotShown();
            return false;
        }
    }

    public interface RewardCallback {
        void onReward(RewardItem item);
    }

    // Rewarded Ad
    public RewardedAd rewardedAd;
    /**
     * Set only when a rewarded ad is shown, and cleared after the first reward, so a repeated
     * reward event is not delivered twice.
     */
    public RewardCallback rewardCallback;

    public boolean isRewardedAdLoaded() { return rewardedAd != null; }

    /**
     * Skipped only for remove-ads buyers; a subscription does not block it. A failed load only
     * logs and leaves rewardedAd unchanged.
     */
    public void loadRewardedAd() {
        boolean bought = GamePreferences.getInstance(this).isRemoveAdsBought();
        if (bought) {
            Bundle bundle = new Bundle();
            bundle.putString("item", "load_rewarded");
            bundle.putString("reason", "remove_ads_bought");
            analytics.logEvent(AnalyticsEvents.AD_SKIPPED, bundle);
        } else {
            Log.d("GDPR", "loadRewardedVideoAd");
            Log.d("GDPR", "loadRewardedVideoAd: " + GamePreferences.getConsentInfo().toString());
            String adId;
            if (AppLinks.getInstance().isTestMode()) {
                adId = StringDecoder.decode("");
            } else {
                adId = StringDecoder.decode("");
            }

            RewardedAd.load( this, adId , new AdRequest.Builder().build(),
                    new RewardedAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull RewardedAd ad) {
                            rewardedAd = ad;
                            // The shared callback clears this field on every outcome and requests
                            // a new ad after a dismissal.
                            rewardedAd.setFullScreenContentCallback(rewardedContentCallback);
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            Log.d("GDPR", "loadRewardedVideoAd:onAdFailedToLoad: " + loadAdError);
                        }
                    }
            );
        }
    }

    /**
     * The field is read once into a local, so the content callback clearing rewardedAd cannot
     * affect this call. With no ad loaded, nothing is shown and callback is never called.
     */
    public void showRewardedAd(RewardCallback callback) {
        RewardedAd ad = rewardedAd;
        if (ad != null) {
            rewardCallback = callback;
            ad.show(this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    Log.d("lllll", "RewardedAdCallback.onUserEarnedReward");
                    if (rewardCallback != null) {
                        rewardCallback.onReward(rewardItem);
                        rewardCallback = null;
                    }
                }
            });
        } else {
            Log.d("lllll", "RewardedAdCallback The rewarded ad wasn't loaded yet.");
        }
    }
}
