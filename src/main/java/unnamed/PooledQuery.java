/*
 * Pools reusable SQL query objects that record bound arguments and replay them to another binder.
 * obtain takes the pooled instance with the smallest capacity that fits the argument count, or
 * makes a new one. Callers then fill arguments through the bind methods, hand the query on, and
 * call release to put it back. The static pool is shared by all threads and guarded by
 * synchronizing on the map itself.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeMap;

public class PooledQuery implements Query, QueryBinder {

    /**
     * Keyed by capacity, so it holds at most one instance per capacity, and releasing a second
     * instance of the same capacity replaces the first.
     */
    public static final TreeMap<Integer, PooledQuery> QUERY_POOL = new TreeMap<>();

    private static final int MAX_POOL_SIZE = 15;
    private static final int QUERY_POOL_GC_SIZE = 10;

    /**
     * Type codes start at 1 so the default 0 marks a slot never bound, which bindTo skips since no
     * case matches.
     */
    private static final int BIND_TYPE_NULL = 1;
    private static final int BIND_TYPE_LONG = 2;
    private static final int BIND_TYPE_DOUBLE = 3;
    private static final int BIND_TYPE_STRING = 4;
    private static final int BIND_TYPE_BLOB = 5;
    public final int[] bindTypes;
    public final long[] longArgs;
    public final double[] doubleArgs;
    public final String[] stringArgs;
    public final byte[][] blobArgs;
    public final int capacity;
    public volatile String sql;
    public int argCount;

    public PooledQuery(int capacity) {
        this.capacity = capacity;
        // One extra slot because bind indexes start at 1, as in SQLite, so index 0 is never used.
        bindTypes = new int[capacity + 1];
        longArgs = new long[capacity + 1];
        doubleArgs = new double[capacity + 1];
        stringArgs = new String[capacity + 1];
        blobArgs = new byte[capacity + 1][];
    }

  /**
   * Obtains an instance of {@link PooledQuery} from the pool.
   *
   * <p>The query arguments are not initialized by this method.
   *
   * @param sql The SQL statement to prepare.
   * @param argCount The number of query arguments required.
   * @return The prepared query.
   */
    public static PooledQuery obtain(String sql, int argCount) {
        synchronized (QUERY_POOL) {
            // Example: with capacities 3 and 8 pooled, argCount 5 takes the 8, while argCount 9
            // finds nothing and builds a new instance.
            Map.Entry<Integer, PooledQuery> entry = QUERY_POOL.ceilingEntry(argCount);
            if (entry != null){
                QUERY_POOL.remove(entry.getKey());
                PooledQuery instance = entry.getValue();
                // Values bound by the previous user stay in the arrays until they are overwritten.
                instance.init(sql, argCount);
                return instance;
            }
        }

        PooledQuery instance = new PooledQuery(argCount);
        instance.init(sql, argCount);
        return instance;
    }

    public static void trimPool() {
        // Just to shrink the pool a bit
        if (QUERY_POOL.size() > MAX_POOL_SIZE) {
            int trimGC = QUERY_POOL.size() - QUERY_POOL_GC_SIZE;
            NavigableSet<Integer> inputKeys = QUERY_POOL.descendingKeySet();

            Iterator<Integer> keys = inputKeys.iterator();
            for (int i = 0; i < trimGC; i++) {
                keys.next();
                keys.remove();
            }
        }
    }

    @Override
    public void close() {
        // Do nothing
    }

    public void init(
            String sql,
            int argCount) {
        this.sql = sql;
        this.argCount = argCount;
    }

    @Override
    public String getSql() {
        return sql;
    }

    @Override
    public void bindTo(QueryBinder binder) {
        // Only the first argCount slots are replayed, so leftovers beyond it from a larger earlier
        // query are ignored.
        for (int i = 1; i <= argCount; i++) {
            switch (bindTypes[i]) {
                case BIND_TYPE_NULL:
                    binder.bindNull(i);
                    break;
                case BIND_TYPE_LONG:
                    binder.bindLong(i, longArgs[i]);
                    break;
                case BIND_TYPE_DOUBLE:
                    binder.bindDouble(i, doubleArgs[i]);
                    break;
                case BIND_TYPE_STRING:
                    binder.bindString(i, stringArgs[i]);
                    break;
                case BIND_TYPE_BLOB:
                    binder.bindBlob(i, blobArgs[i]);
                    break;
            }
        }
    }

    @Override
    public void bindNull(int bindIndex) {
        bindTypes[bindIndex] = BIND_TYPE_NULL;
    }

    @Override
    public void bindLong(int bindIndex, long value) {
        bindTypes[bindIndex] = BIND_TYPE_LONG;
        longArgs[bindIndex] = value;
    }

    @Override
    public void bindDouble(int bindIndex, double value) {
        bindTypes[bindIndex] = BIND_TYPE_DOUBLE;
        doubleArgs[bindIndex] = value;
    }

    @Override
    public void bindString(int bindIndex, String value) {
        bindTypes[bindIndex] = BIND_TYPE_STRING;
        stringArgs[bindIndex] = value;
    }

    @Override
    public void bindBlob(int bindIndex, byte[] value) {
        bindTypes[bindIndex] = BIND_TYPE_BLOB;
        blobArgs[bindIndex] = value;
    }

    /**
     * After this the instance may be handed out by obtain again, so the caller must stop using it.
     */
    public void release() {
        synchronized (QUERY_POOL) {
            // Add the statement to the pooled
            QUERY_POOL.put(capacity, this);
            trimPool();
        }
    }

}
