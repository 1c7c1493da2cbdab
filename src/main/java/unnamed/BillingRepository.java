/*
 * Names the app's single in-app product, remove_ads, with no subscriptions and no auto-consumed
 * products. It exposes that product's ownership from BillingDataSource.
 */
package unnamed;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.solsavel.cw.crossword.iap.BillingDataSource;

public class BillingRepository {

    public static final String REMOVE_ADS = "remove_ads";
    public static final String[] INAPP_SKUS = {REMOVE_ADS};
    public static final String[] SUBSCRIPTION_SKUS = {};
    public static final String[] AUTO_CONSUME_SKUS = {};

    public final BillingDataSource billingSource;
    /**
     * Debug builds count as paid; release builds never set it.
     */
    public final MutableLiveData<Boolean> debugPlayPass = new MutableLiveData<>();

    public BillingRepository(BillingDataSource billingSource) {
        this.billingSource = billingSource;
        // postValue sets the value later on the main thread, so observers see it only after this
        // constructor returns.
        if (AppLinks.getInstance().isTestMode()) debugPlayPass.postValue(true);
    }

    public LiveData<Boolean> isRemoveAdsOwned() {
        return billingSource.isPurchased(REMOVE_ADS);
    }
}
