package unnamed;

/**
 * The places that request an interstitial, one flag bit each.
 */
public class AdLocations {
    public static final int SPLASH = 1;
    public static final int MAIN = 2;
    public static final int APP_START = 4;
}
