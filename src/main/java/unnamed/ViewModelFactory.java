/*
 * Creates view models for ViewModelProvider. IapViewModel receives the billing repository held
 * here, and any other class is built through its no-argument constructor.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Builds the app's view models; the purchase one gets the billing repository.
 */
public class ViewModelFactory implements ViewModelProvider.Factory {

    public final BillingRepository repository;

    public ViewModelFactory(BillingRepository repository) {
        this.repository = repository;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass == IapViewModel.class) {
            return modelClass.cast(new IapViewModel(repository));
        }
        try {
            // Needs a public no-argument constructor; a reflection failure is rethrown as
            // IllegalArgumentException, keeping the cause.
            return modelClass.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + modelClass, e);
        }
    }
}
