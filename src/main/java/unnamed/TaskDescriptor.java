package unnamed;

/**
 * Names the task a result callback answers.
 */
public final class TaskDescriptor {

    public final String name;

    public TaskDescriptor(String name) {
        this.name = name;
    }
}
