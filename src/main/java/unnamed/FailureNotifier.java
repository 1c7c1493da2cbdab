/*
 * Runnable that, while holding the owner's lock, passes the task's exception to the owner's
 * listener if one is set, and otherwise does nothing.
 */
package unnamed;

public final class FailureNotifier implements Runnable {

  public final TaskHolder owner;
  public final com.google.android.gms.tasks.Task<?> result;

  public FailureNotifier(TaskHolder owner, com.google.android.gms.tasks.Task<?> result) {
    this.owner = owner;
    this.result = result;
  }

  @Override
  public final void run() {
    synchronized (TaskHolder.getLock(owner)) {
      if (TaskHolder.getListener(owner) != null) {
        TaskHolder.getListener(owner).onFailure(result.getException());
      }
    }
  }
}
