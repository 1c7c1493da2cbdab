package unnamed;

public final class FailureNotifier implements Runnable {

  public final TaskHolder owner;
  public final ErrorResult result;

  public FailureNotifier(TaskHolder owner, ErrorResult result) {
    this.owner = owner;
    this.result = result;
  }

  @Override
  public final void run() {
    // Check and call share one lock, so a listener removed under it can't vanish between them.
    synchronized (TaskHolder.getLock(owner)) {
      if (TaskHolder.getListener(owner) != null) {
        TaskHolder.getListener(owner).onFailure(result.getException());
      }
    }
  }
}
