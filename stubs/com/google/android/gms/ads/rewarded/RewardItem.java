// Stand-in for the ad service's reward: an amount of a reward type.
package com.google.android.gms.ads.rewarded;

public class RewardItem {

    public final int amount;
    public final String type;

    public RewardItem(int amount, String type) {
        this.amount = amount;
        this.type = type;
    }
}
