/*
 * Callback that, after the base class handles the result bundle, wraps the bundle's
 * "confirmation_intent" PendingIntent into a ReviewInfo and passes it to the result listener.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.play.core.review.ReviewInfo;

public final class ReviewInfoCallback extends ResultCallback<ReviewInfo> {

  public ReviewInfoCallback(ReviewContext reviewContext, ResultListener listener) {
    super(reviewContext, new TaskDescriptor("OnRequestInstallCallback"), listener);
  }

  @Override
  public final void handleResult(Bundle bundle) throws RemoteException {
    super.handleResult(bundle);
    PendingIntent pendingIntent = (PendingIntent) bundle.get("confirmation_intent");
    resultListener.setResult(ReviewInfo.b(pendingIntent));
  }
}
