// Stand-in for the ad service's own network adapter; its class is the key of the request extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
