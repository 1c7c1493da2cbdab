package unnamed;

/**
 * Takes the values of a statement's arguments, by 1-based index.
 */
public interface QueryBinder {

    void bindNull(int bindIndex);

    void bindLong(int bindIndex, long value);

    void bindDouble(int bindIndex, double value);

    void bindString(int bindIndex, String value);

    void bindBlob(int bindIndex, byte[] value);

    void close();
}
