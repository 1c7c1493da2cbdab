package unnamed;

import android.content.Context;

import java.util.List;
import java.util.Map;

public class AsyncQuery {

    /**
     * Receives the rows of a query on the main thread, each row as column name to value.
     */
    public abstract static class Callback {
        public Context context;

        public abstract void onResult(List<Map<String, String>> data);
    }
}
