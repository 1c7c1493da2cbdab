/*
 * Keeps the stored daily puzzles in step with the download window. load runs in a fixed order: it
 * calls archiveOldPuzzles, reports the stored daily rows through onLocalPuzzlesLoaded, then starts
 * a PuzzleDownloadTask. Each downloaded puzzle goes through store before onPuzzlesLoaded is
 * called. The static helpers take the GridDatabase explicitly.
 */
package com.solsavel.cw.crossword;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.AppUtils;
import unnamed.GridDatabase;

/**
 * Brings the daily puzzles of the download window into the store: daily rows that left the
 * window become archive rows, and each downloaded puzzle becomes a daily row of the daily pack.
 */
public class PuzzleLoader {

    /**
     * These are the grid_pack_id values: daily rows get 1 and archived rows get 2.
     */
    public static final int DAILY_PACK_ID = 1;
    public static final int ARCHIVE_PACK_ID = 2;
    public static final int DOWNLOAD_DAYS = 7;

    public interface Callback {
        void onLocalPuzzlesLoaded(List<PuzzleDownloadTask.DownloadedPuzzle> downloadedPuzzles);

        void onPuzzlesLoaded(List<PuzzleDownloadTask.DownloadedPuzzle> downloadedPuzzles, boolean isRemote);
    }

    public final Context context;

    public PuzzleLoader(Context context) {
        // Storing the application context means holding the loader holds no activity.
        this.context = context.getApplicationContext();
    }

    public void load(Callback callback, String[] languages, int days) {
        GridDatabase db = GridDatabase.getInstance(context);
        // Archiving runs before the local query, so rows that just left the window are already
        // typed daily_archive and are not reported as daily.
        archiveOldPuzzles(db, days);
        callback.onLocalPuzzlesLoaded(loadLocalPuzzles(db, languages));
        new PuzzleDownloadTask(context, new PuzzleDownloadTask.DownloadListener() {
            @Override
            public void onDownloadSuccess(List<PuzzleDownloadTask.DownloadedPuzzle> puzzles) {
                for (PuzzleDownloadTask.DownloadedPuzzle puzzle : puzzles) store(db, puzzle);
                callback.onPuzzlesLoaded(puzzles, true);
            }

            @Override
            public void onDownloadEmpty(List<PuzzleDownloadTask.DownloadedPuzzle> puzzles) {
                // An empty download reports an empty list with isRemote false, whatever list the
                // task passed in.
                callback.onPuzzlesLoaded(new ArrayList<>(), false);
            }
        }, languages, days).execute();
    }

    public static void archiveOldPuzzles(GridDatabase db, int days) {
        ContentValues values = new ContentValues();
        values.put("grid_type", "daily_archive");
        values.put("grid_pack_id", ARCHIVE_PACK_ID);
        // The window is newest first, so its last entry is the oldest date kept; with 7 days that
        // is six days before today. yyyyMMdd text sorts in date order. days must be at least 1, or
        // get(days - 1) throws.
        String oldestKept = AppUtils.getRecentDates(days).get(days - 1);
        db.update(values, "grid_type=? and grid_date<?", new String[]{"daily", oldestKept});
    }

    public static List<PuzzleDownloadTask.DownloadedPuzzle> loadLocalPuzzles(GridDatabase db, String[] languages) {
        List<String> args = new ArrayList<>(Arrays.asList(languages));
        // "daily" goes first to match grid_type=?. For languages en and fr, the clause is
        // grid_language in (?,?) with the arguments daily, en, fr.
        args.add(0, "daily");
        List<PuzzleDownloadTask.DownloadedPuzzle> puzzles = new ArrayList<>();
        for (Map<String, String> row : db.queryRows(GridDatabase.TABLE,
                new String[]{"grid_language", "grid_date", "grid_rows"},
                "grid_type=? and grid_language in (" + AppUtils.placeholders(languages.length) + ")",
                args.toArray(new String[0]), null, null, "grid_date DESC", null)) {
            try {
                String date = row.get("grid_date");
                puzzles.add(new PuzzleDownloadTask.DownloadedPuzzle("daily", row.get("grid_language"),
                        new SimpleDateFormat("yyyyMMdd", Locale.US).parse(date), date, null, row.get("grid_rows")));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return puzzles;
    }

    public static void store(GridDatabase db, PuzzleDownloadTask.DownloadedPuzzle puzzle) {
        // A puzzle already stored for the same language and date is skipped, so downloading a day
        // twice adds no duplicate row.
        if (db.hasDailyEntry("daily", puzzle.language, puzzle.dateString)) return;
        List<String> rows = new ArrayList<>();
        // Cells are joined with commas and rows with newlines, the form
        // CrosswordFragment.reloadGrid splits apart.
        for (String[] row : puzzle.gridRows) rows.add(TextUtils.join(",", row));
        ContentValues values = new ContentValues();
        values.put("grid_type", puzzle.type);
        values.put("grid_pack_id", DAILY_PACK_ID);
        values.put("grid_pack_name", puzzle.group);
        values.put("grid_language", puzzle.language);
        values.put("grid_date", puzzle.dateString);
        values.put("is_unlocked", 1);
        values.put("grid_rows", TextUtils.join("\n", rows));
        db.insert(values);
    }
}
