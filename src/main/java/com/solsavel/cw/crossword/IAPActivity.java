/*
 * Declares an abstract subclass of the ad and fragment base activity that adds three public static
 * SKU strings.
 */
package com.solsavel.cw.crossword;

public abstract class IAPActivity extends CrosswordParentActivity {

    public static String testPurchasedSku    = "android.test.purchased";
    public static String testCanceledSku     = "android.test.canceled";
    public static String testUnavailableSku  = "android.test.item_unavailable";
}
