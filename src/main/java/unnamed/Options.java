package unnamed;

/**
 * The config carried by Settings.
 */
public interface Options {
}
