/*
 * Base class for callbacks that receive a task's result Bundle. It keeps the review context, the
 * task and the listener for subclasses, and its own handleResult only logs.
 */
package unnamed;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

/**
 * Receives a task's result bundle; subclasses turn it into a value for resultListener.
 */
public abstract class ResultCallback<T> {

    private static final String TAG = "ResultCallback";

    public final ReviewContext reviewContext;
    public final TaskDescriptor task;
    public final ResultListener<T> resultListener;

    public ResultCallback(ReviewContext reviewContext, TaskDescriptor task, ResultListener<T> resultListener) {
        this.reviewContext = reviewContext;
        this.task = task;
        this.resultListener = resultListener;
    }

    /**
     * Subclasses override this to turn the bundle into a value for resultListener; this base
     * version only logs the task name.
     */
    public void handleResult(Bundle bundle) throws RemoteException {
        Log.d(TAG, task.name + " received a result");
    }
}
