package unnamed;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

/**
 * Whether the remove-ads purchase (play pass) is owned, for the screens that show ads.
 */
public class IapViewModel extends ViewModel {

    public final BillingRepository repository;

    public IapViewModel(BillingRepository repository) {
        this.repository = repository;
    }

    public LiveData<Boolean> getPlayPass() {
        return repository.isRemoveAdsOwned();
    }

    public LiveData<Boolean> getDebugPlayPass() {
        return repository.debugPlayPass;
    }

    public LifecycleObserver getLifecycleObserver() {
        return repository.billingSource;
    }
}
