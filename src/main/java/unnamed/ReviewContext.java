package unnamed;

/**
 * The review session a result callback belongs to.
 */
public interface ReviewContext {
}
