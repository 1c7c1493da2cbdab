package unnamed;

/**
 * Placement flags are distinct bits; the show control is the set of placements that may load an
 * interstitial.
 */
public class AdConfig {
    public static final int interstitial_staticDateLocation = 1;
    public static final int interstitialShowControl =
            interstitial_staticDateLocation | AdLocations.MAIN | PuzzleGroups.ios_cross_500;
}
