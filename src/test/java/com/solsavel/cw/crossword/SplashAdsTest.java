/*
 * Robolectric tests for the splash screen and the ad-related behaviour of the main screen. The
 * splash tests drive SplashActivity through different consent outcomes and a failed ad load, and
 * each must still end with MainActivity started. The remaining tests cover several things in main:
 * a remove-ads purchase hiding the banner, the remote-config switch that decides which placements
 * may load an interstitial, and the npa extra of ad requests. They also cover interval timing and
 * the foreground check for interstitials, rewarded ads, and cross-promotion entries. Every test
 * starts from TestSupport.reset, so static singletons and remote-config values set by one test do
 * not carry over.
 */
package com.solsavel.cw.crossword;

import static com.solsavel.cw.crossword.TestSupport.startMain;
import static com.solsavel.cw.crossword.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.a.net.ad.PromoData;
import com.a.net.ad.PromoManager;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.promo.net.ad.AdPromos;
import com.solsavel.cw.crossword.iap.BillingDataSource;
import com.us.lib.utils.GDPRViewModel;
import com.wordgames.crossword.crossword500.game.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import unnamed.AdLocations;
import unnamed.GamePreferences;
import unnamed.RemoteConfig;
import unnamed.SideMenu;

@RunWith(RobolectricTestRunner.class)
public class SplashAdsTest {

    /**
     * Interstitials handed to requestSplashInterstitial callbacks, in call order; a null entry
     * means the request gave back no ad.
     */
    private final List<InterstitialAd> loaded = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /**
     * whileWaiting runs after setup, so it can act on anything the splash shows while starting,
     * such as the consent dialog, before the wait for mainStarted.
     */
    private static void runSplashToMain(Runnable whileWaiting) throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        whileWaiting.run();
        waitFor(() -> splash.mainStarted);
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashReachesMainWhenConsentIsNotNeeded() throws Exception {
        runSplashToMain(() -> { });
        // When no consent form is needed, nothing is stored and the saved status stays UNKNOWN.
        assertEquals(ConsentStatus.UNKNOWN, GamePreferences.getConsentInfo());
    }

    @Test
    public void splashReachesMainAfterTheConsentFormIsAnswered() throws Exception {
        // Being in the EEA makes the consent dialog appear. Pressing its negative button must lead
        // to NON_PERSONALIZED being saved.
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setLocationInEea(true);
        runSplashToMain(() -> {
            waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        });
        assertEquals(ConsentStatus.NON_PERSONALIZED, GamePreferences.getConsentInfo());
    }

    @Test
    public void splashReachesMainOnAConsentError() throws Exception {
        // A null EEA location stands for the consent-lookup failure in this test; the splash must
        // still move on.
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setLocationInEea(null);
        runSplashToMain(() -> { });
    }

    @Test
    public void splashReachesMainWhenTheAdFailsToLoad() throws Exception {
        // With no active network the ad cannot load, and the splash must not wait on it forever.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        runSplashToMain(() -> { });
    }

    @Test
    public void purchaseRemovesBannerAndSkipsInterstitials() throws Exception {
        MainActivity main = startMain();
        View banner = main.findViewById(R.id.adViewContainer);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        // The JSON sets the remove_ads product with purchaseState 0 and the signature is empty. It
        // is fed straight to the billing listener with an OK result, as if the store had reported
        // the purchase.
        Purchase purchase = new Purchase("{\"productId\":\"remove_ads\",\"purchaseToken\":\"t\",\"purchaseState\":0}", "");
        BillingDataSource.instance.onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase));
        waitFor(() -> banner.getVisibility() == View.GONE);
        assertTrue(GamePreferences.getInstance(main).isAdsRemoved());
        // With ads removed, an interstitial request must hand back null and showInterstitial must
        // refuse.
        main.requestSplashInterstitial(AdLocations.MAIN, loaded::add);
        assertNull(loaded.get(0));
        assertFalse(main.showInterstitial(false));
    }

    @Test
    public void showControlLetsOnlyItsPlacementsLoadAndTheLoadedSplashAdShows() throws Exception {
        // The show control is set to MAIN only, so the SPLASH request yields null and the MAIN
        // request yields an ad. A second MAIN request must return that same instance.
        RemoteConfig.getInstance().setValue("remote_interstitial_show_control", (long) AdLocations.MAIN);
        MainActivity main = startMain();
        main.requestSplashInterstitial(AdLocations.SPLASH, loaded::add);
        main.requestSplashInterstitial(AdLocations.MAIN, loaded::add);
        assertNull(loaded.get(0));
        assertNotNull(loaded.get(1));
        main.requestSplashInterstitial(AdLocations.MAIN, loaded::add);
        assertSame(loaded.get(1), loaded.get(2));
        // The main interstitial is cleared and the short interval is moved to the epoch so it has
        // passed. showInterstitial(true) can then only succeed with the ad loaded through the
        // splash request.
        main.interstitial = null;
        CrosswordParentActivity.nextShortIntervalTime = new Date(0);
        assertTrue(main.showInterstitial(true));
    }

    @Test
    public void adRequestIsNonPersonalisedUnlessConsentWasGivenOrOutsideTheEea() {
        // A fresh model must ask for non-personalised ads ("1"). PERSONALIZED drops the extra, and
        // so does NON_PERSONALIZED once the user is known to be outside the EEA.
        GDPRViewModel consent = new GDPRViewModel();
        assertEquals("1", npa(consent));
        consent.consentStatus.setValue(ConsentStatus.PERSONALIZED);
        assertNull(npa(consent));
        consent.consentStatus.setValue(ConsentStatus.NON_PERSONALIZED);
        consent.eeaOrUnknown.setValue(false);
        assertNull(npa(consent));
    }

    /**
     * Reads the "npa" value from the AdMob network extras; it is null when the request carries no
     * such key.
     */
    private static String npa(GDPRViewModel consent) {
        return consent.buildAdRequest(RuntimeEnvironment.getApplication(), null)
                .getNetworkExtrasBundle(AdMobAdapter.class).getString("npa");
    }

    @Test
    public void interstitialWaitsForItsIntervalAndTheForeground() throws Exception {
        RemoteConfig.getInstance().setValue("remote_interstitial_long_interval", 5L);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Interval times are only reset after the consent lookup has finished, because the EEA
        // flag changes the result.
        waitFor(() -> main.gdprViewModel.getConsentInfoUpdated().getValue());
        main.resetInterstitialIntervals();
        // Outside the EEA, with a long interval of 5, the long deadline must sit about 4 minutes
        // after the short one, and no interstitial may show right after the reset. With
        // eeaOrUnknown set, both deadlines must coincide.
        assertEquals(4, minutesBetweenIntervals());
        assertFalse(main.showInterstitial(false));
        main.gdprViewModel.eeaOrUnknown.setValue(true);
        main.resetInterstitialIntervals();
        assertEquals(0, minutesBetweenIntervals());

        // Moving the long deadline to the epoch means the interval has passed, so only the
        // background check can still block the ad: it is refused while stopped and allowed after
        // resume.
        CrosswordParentActivity.nextLongIntervalTime = new Date(0);
        controller.pause().stop();
        assertTrue(main.inBackground);
        assertFalse(main.showInterstitial(false));
        controller.start().resume();
        assertTrue(main.showInterstitial(false));
    }

    /**
     * The gap in milliseconds is divided by 60000.0 and rounded, so 240000 ms gives 4 and a few
     * milliseconds of drift still round to the same minute.
     */
    private static long minutesBetweenIntervals() {
        return Math.round((CrosswordParentActivity.nextLongIntervalTime.getTime()
                - CrosswordParentActivity.nextShortIntervalTime.getTime()) / 60000.0);
    }

    @Test
    public void rewardedAdRewardsAndReloads() throws Exception {
        MainActivity main = startMain();
        List<Object> rewards = new ArrayList<>();
        // The reward callback must fire exactly once, and another rewarded ad must be loaded again
        // afterwards.
        main.showRewardedAd(rewards::add);
        assertEquals(1, rewards.size());
        assertTrue(main.isRewardedAdLoaded());
    }

    @Test
    public void promosFillTheOtherAppsMenuAndTheCrossPromotionButton() throws Exception {
        // The same title and package are registered with both promo sources, since the button and
        // the side menu are checked separately. Each click must open the store page for that
        // package.
        AdPromos.Promo promo = new AdPromos.Promo();
        promo.title = "Word Search";
        promo.packageName = "com.example.words";
        com.promo.net.ad.AdManager.addPromo(promo);
        PromoData.AppInfo app = new PromoData.AppInfo();
        app.title = promo.title;
        app.packageName = promo.packageName;
        PromoManager.addApp(app);
        MainActivity main = startMain();
        View button = main.findViewById(R.id.crosspomotion_initial_fragment);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("Word Search",
                ((TextView) main.findViewById(R.id.crosspomotion_initial_fragment_text)).getText().toString());
        button.performClick();
        assertEquals("market://details?id=com.example.words", shadowOf(main).getNextStartedActivity().getDataString());

        // The side menu lists plain TextViews, so the promo row is found by its text.
        main.findViewById(R.id.actionbar_menu_icon).performClick();
        ViewGroup items = SideMenu.current.itemsView;
        View promoRow = null;
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i)).getText().equals("Word Search")) promoRow = items.getChildAt(i);
        }
        promoRow.performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.example.words", store.getDataString());
    }
}
