package unnamed;

/**
 * A part a Runtime is built from.
 */
public interface Cache {
}
