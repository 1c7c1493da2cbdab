package unnamed;

import androidx.lifecycle.LifecycleObserver;

/**
 * Observes the app's lifecycle, so that consent and ads know when it is in the background.
 */
public interface ConsentListener extends LifecycleObserver {
}
