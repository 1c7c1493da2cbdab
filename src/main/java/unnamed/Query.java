package unnamed;

/**
 * An SQL statement with the values to bind to its arguments.
 */
public interface Query {

    String getSql();

    void bindTo(QueryBinder binder);
}
