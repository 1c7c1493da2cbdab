/*
 * Keeps one process-wide BillingHolder that feeds the SKU lists of BillingRepository into a
 * BillingDataSource and wraps that source in a BillingRepository, and installs MultiDex when the
 * base context is attached. getComponents builds the holder lazily from the application context if
 * it is called before onCreate. onCreate then assigns a fresh holder unconditionally, replacing
 * any holder built earlier.
 */
package com.solsavel.cw.crossword;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.solsavel.cw.crossword.iap.BillingDataSource;

import unnamed.BillingRepository;

public class CrosswordApplication extends Application {

    public static BillingHolder components;
    public static BillingHolder getComponents(Context context) {
        if (components == null) components = new BillingHolder(context.getApplicationContext());
        return components;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        components = new BillingHolder(getApplicationContext());
    }

    public static class BillingHolder {
        public final BillingDataSource billingSource;
        public final BillingRepository billing;

        public BillingHolder(Context context) {
            billingSource = BillingDataSource.getInstance(
                    context.getApplicationContext(), BillingRepository.INAPP_SKUS,
                    BillingRepository.SUBSCRIPTION_SKUS, BillingRepository.AUTO_CONSUME_SKUS);
            billing = new BillingRepository(billingSource);
        }
    }
}
