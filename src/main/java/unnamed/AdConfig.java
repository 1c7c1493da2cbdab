package unnamed;

/**
 * Placement flags are distinct bits; the show control is the set of placements that may load an
 * interstitial.
 */
public class AdConfig {
    public static final int interstitialShowControl =
            AdLocations.SPLASH | AdLocations.MAIN | AdLocations.APP_START;
}
