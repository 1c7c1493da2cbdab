/*
 * Event name constants for analytics, each value being its constant's name in lower case.
 */
package unnamed;

public class AnalyticsEvents {
    public static final String APP_START = "app_start";
    public static final String AD_NOT_LOADED = "ad_not_loaded";
    public static final String AD_SKIPPED = "ad_skipped";
    public static final String DAILY_PUZZLE_UNLOCKED = "daily_puzzle_unlocked";
    public static final String DOWNLOAD_PROGRESS = "download_progress";
    public static final String GRID_PACK_SELECTED = "grid_pack_selected";
    public static final String LANGUAGE_MENU = "language_menu";
    public static final String PLAY_PASS_ACTIVE = "play_pass_active";
    public static final String PRIVACY_POLICY_OPEN = "privacy_policy_open";
    public static final String PROMO = "promo";
    public static final String RATE_APP_CLICK = "rate_app_click";
    public static final String RATE_ME = "rate_me";
    /**
     * This has the same text as BillingRepository.REMOVE_ADS but is a separate constant, so
     * changing one leaves the other as it is.
     */
    public static final String REMOVE_ADS = "remove_ads";
    public static final String RESUME_GAME = "resume_game";
    public static final String SHARE = "share";
    public static final String TEST_IAP_CONFIGURED = "test_iap_configured";
}
