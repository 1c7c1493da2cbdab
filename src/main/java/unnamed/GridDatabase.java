/*
 * Stores puzzle grids in a single SQLite table and gives the app one shared helper for it.
 * getInstance builds that helper once from the application context. queryAsync, and callers such
 * as PuzzleStore, queue database work on the shared single-thread executor and post results back
 * through the main-thread handler. Query results come back as lists of column-name-to-string maps
 * rather than cursors, so no cursor is left open after a call returns.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The puzzle store: one table, tb_crossword, a row per grid. Reads and writes hold the helper's
 * lock, so a close() from another thread waits for them, and the next call opens the database again.
 */
public class GridDatabase extends SQLiteOpenHelper {

    /**
     * The table that onCreate builds and that update, insert and hasDailyEntry use; queryRows
     * takes its table as an argument, and callers pass this one.
     */
    public static final String TABLE = "tb_crossword";

    /**
     * Written only inside the static synchronized getInstance, so concurrent first calls still
     * produce a single helper.
     */
    public static GridDatabase instance;
    /**
     * One worker thread, so jobs queued here run one at a time in the order they were submitted.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized GridDatabase getInstance(Context context) {
        // The application context is kept instead of the caller's, so an Activity passed in is not
        // held for the life of the process.
        if (instance == null) instance = new GridDatabase(context.getApplicationContext());
        return instance;
    }

    public GridDatabase(Context context) {
        // Database file crossword.db at schema version 1; raising the version runs onUpgrade,
        // which keeps no data.
        super(context, "crossword.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // grid_rows defaults to the empty string and int_progress and is_unlocked default to 0;
        // grid_pack_name, grid_date and last_access may be null, and a reset puts last_access back
        // to null.
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "grid_type TEXT NOT NULL, "
                + "grid_pack_id INTEGER NOT NULL, "
                + "grid_pack_name TEXT, "
                + "int_progress INTEGER NOT NULL DEFAULT 0, "
                + "grid_language TEXT NOT NULL, "
                + "grid_date TEXT, "
                + "is_unlocked INTEGER NOT NULL DEFAULT 0, "
                + "last_access INTEGER, "
                + "grid_rows TEXT NOT NULL DEFAULT '')");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The upgrade drops the table and rebuilds it empty, so every stored grid and its progress
        // is lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public synchronized List<Map<String, String>> queryRows(String table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        List<Map<String, String>> rows = new ArrayList<>();
        // try-with-resources closes the cursor even if reading throws, after each row has been
        // copied into a map.
        try (Cursor cursor = getReadableDatabase().query(table, columns, selection, selectionArgs,
                groupBy, having, orderBy, limit)) {
            while (cursor.moveToNext()) {
                Map<String, String> row = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Every value is read as text, so a progress of 40 comes back as "40" and an
                    // SQL NULL comes back as a null map value.
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.add(row);
            }
        }
        // An empty list, never null, when nothing matches.
        return rows;
    }

    /**
     * Runs queryRows off the main thread and hands the rows to the callback on the main thread.
     */
    public void queryAsync(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit, AsyncQuery.Callback callback) {
        // Queued on the single executor, so it runs after jobs already waiting, such as a reset.
        executor.execute(() -> {
            List<Map<String, String>> rows = queryRows(table, columns, selection, selectionArgs,
                    groupBy, having, orderBy, limit);
            // The callback runs on the main thread, and also receives the list when it is empty.
            mainHandler.post(() -> callback.onResult(rows));
        });
    }

    public synchronized int update(ContentValues values, String where, String[] whereArgs) {
        // Returns the number of rows changed; a null where clause updates every row, which is how
        // resetAllGrids clears all grids.
        return getWritableDatabase().update(TABLE, values, where, whereArgs);
    }

    public synchronized void insert(ContentValues values) {
        getWritableDatabase().insert(TABLE, null, values);
    }

    public synchronized boolean hasDailyEntry(String gridType, String language, String date) {
        // Counts the rows matching all three values, for example a daily grid already stored for
        // that language and date; any count above zero gives true.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE,
                "grid_type=? and grid_language=? and grid_date=?",
                new String[]{gridType, language, date}) > 0;
    }
}
