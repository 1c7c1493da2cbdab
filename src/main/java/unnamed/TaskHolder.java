package unnamed;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Holds a failure listener; read or change it only while holding lock.
 */
public class TaskHolder {

    public final Object lock = new Object();
    public OnFailureListener listener;

    public static Object getLock(TaskHolder holder) {
        return holder.lock;
    }

    public static OnFailureListener getListener(TaskHolder holder) {
        return holder.listener;
    }
}
