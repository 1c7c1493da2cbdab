/*
 * Keeps one LiveData<Boolean> per known product id and updates it from the billing client. The
 * constructor starts the connection, and a successful setup calls refreshPurchases. That method
 * queries in-app products and subscriptions separately and passes each result to updateOwned.
 * onPurchasesUpdated marks newly bought products as owned, and as a lifecycle observer the class
 * also refreshes on each ON_RESUME.
 */
package com.solsavel.cw.crossword.iap;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Connects the billing client, learns which products are owned and keeps that current: on every
 * resume of an observing screen and on every purchase update.
 */
public class BillingDataSource implements LifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener {

    public static final String TAG = "BillingDataSource";
    /**
     * volatile with the synchronized getInstance keeps one shared source. Once it exists, the
     * arguments of later getInstance calls are ignored.
     */
    public static volatile BillingDataSource instance;

    public final BillingClient billingClient;
    public final String[] inappSkus;
    public final String[] subscriptionSkus;
    public final Map<String, MutableLiveData<Boolean>> owned = new HashMap<>();

    public static synchronized BillingDataSource getInstance(Context context, String[] inappSkus,
            String[] subscriptionSkus, String[] autoConsumeSkus) {
        if (instance == null) {
            instance = new BillingDataSource(context, inappSkus, subscriptionSkus, autoConsumeSkus);
        }
        return instance;
    }

    /**
     * No product is consumable yet, so the auto-consume list is not kept.
     */
    public BillingDataSource(Context context, String[] inappSkus, String[] subscriptionSkus,
            String[] autoConsumeSkus) {
        this.inappSkus = inappSkus;
        this.subscriptionSkus = subscriptionSkus;
        // Every known sku gets its LiveData before the connection starts, so isPurchased can
        // return one at once. It holds no value until the first query answers.
        for (String sku : inappSkus) owned.put(sku, new MutableLiveData<>());
        for (String sku : subscriptionSkus) owned.put(sku, new MutableLiveData<>());
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(this);
    }

    /**
     * Returns null for a sku that was not given to the constructor.
     */
    public LiveData<Boolean> isPurchased(String sku) {
        return owned.get(sku);
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult result) {
        Log.d(TAG, "onBillingSetupFinished: " + result.getResponseCode());
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) refreshPurchases();
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void refreshPurchases() {
        // When the client is not ready, this only reconnects. The refresh then comes through
        // onBillingSetupFinished if setup succeeds.
        if (!billingClient.isReady()) {
            billingClient.startConnection(this);
            return;
        }
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
                (result, purchases) -> updateOwned(inappSkus, result, purchases));
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS,
                (result, purchases) -> updateOwned(subscriptionSkus, result, purchases));
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult result, List<Purchase> purchases) {
        // Only purchased items count, so pending ones are skipped. This path only ever sets true,
        // so a loss of ownership shows up only through updateOwned.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) return;
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
            for (String sku : purchase.getSkus()) {
                if (owned.containsKey(sku)) owned.get(sku).postValue(true);
            }
        }
    }

    /**
     * A query lists every owned product of its type: the skus it leaves out are not owned.
     */
    public void updateOwned(String[] skus, BillingResult result, List<Purchase> purchases) {
        // A failed query leaves every value unchanged. A sku is owned when any purchased item
        // lists it: one purchased remove_ads gives remove_ads true and every other sku of that
        // type false.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
        for (String sku : skus) {
            boolean isOwned = false;
            for (Purchase purchase : purchases) {
                isOwned |= purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                        && purchase.getSkus().contains(sku);
            }
            // postValue lets these callbacks update the LiveData from any thread.
            owned.get(sku).postValue(isOwned);
        }
    }
}
