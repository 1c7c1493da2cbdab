package unnamed;

import android.content.ContentValues;
import android.content.Context;

import java.util.function.Consumer;

public class PuzzleStore {

    /**
     * Clears every grid's progress and last access off the main thread, then hands the number
     * of grids reset to the callback on the main thread.
     */
    public static void resetAllGrids(Context context, Consumer<String> callback) {
        GridDatabase db = GridDatabase.getInstance(context);
        GridDatabase.executor.execute(() -> {
            ContentValues values = new ContentValues();
            values.put("int_progress", 0);
            values.putNull("last_access");
            int count = db.update(values, null, null);
            GridDatabase.mainHandler.post(() -> callback.accept(String.valueOf(count)));
        });
    }
}
