/*
 * Downloads daily crossword grids in the background for each requested language over a run of past
 * days, skips dates already stored, and hands the parsed results to a listener. doInBackground
 * picks a URL template, which is the primary one or a secondary one when the remote flag
 * remote_cnd_2 is on. It then walks each language backwards from today for dayCount days and
 * broadcasts a progress percentage for every date. Each missing date is fetched with the chosen
 * template and, on any failure, with a fallback template. onPostExecute then reports the collected
 * list as a success or as empty.
 */
package com.solsavel.cw.crossword;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UnknownFormatConversionException;

import unnamed.AppUtils;
import unnamed.GridDatabase;
import unnamed.NetworkUtils;
import unnamed.ServerUrls;
import unnamed.StringDecoder;

/**
 * The strings passed to execute are ignored; all inputs come from the constructor fields.
 */
public class PuzzleDownloadTask extends AsyncTask<String, Void, List<PuzzleDownloadTask.DownloadedPuzzle>> {

    public Context appContext;
    public String[] languages;
    /**
     * Total work is languages.length times dayCount dates; for example, 2 languages and 7 days
     * give 14 steps.
     */
    public int dayCount;
    public DownloadListener listener;

    /**
     * onPostExecute calls exactly one of these per run, and only when a listener was given.
     */
    public interface DownloadListener {
        void onDownloadSuccess(List<DownloadedPuzzle> gridContents);
        void onDownloadEmpty(List<DownloadedPuzzle> gridContents);
    }

    /**
     * One day's grid for one language, parsed from comma-separated text with one grid row per
     * non-blank line; group starts out equal to type.
     */
    public static class DownloadedPuzzle {
        public String type;
        public String group;
        public String language;
        public List<String[]> gridRows;
        public Date date;
        public String dateString;
        public String primaryUrl;

        public DownloadedPuzzle(String type, String lang, Date puzzleDate, String dateEntry, String url, String puzzle) {
            this.type = type;
            this.group = type;
            this.language = lang;
            this.date = puzzleDate;
            this.dateString = dateEntry;
            this.primaryUrl = url;

            this.gridRows = new ArrayList<>();

            for (String row : puzzle.split("\n")) {
                if ((row != null) && !"".equals(row.trim())) {
                    String[] gridRow = row.split(",");
                    // split drops trailing empty fields, so a line such as "a,b," gives 2 fields
                    // and throws; in doInBackground this exception is caught like a download
                    // error, so a bad primary body leads to the fallback download.
                    if (gridRow.length < 3)
                        throw new RuntimeException("Invalid grid content 2 file: " + this.language + " [" + this.date + "]");
                    this.gridRows.add(gridRow);
                }
            }
        }
    }

    public PuzzleDownloadTask(Context context, DownloadListener listener, String[] languages, int dayCount) {
        // Keeps the application context so the running task holds no reference to the caller's
        // activity.
        this.appContext = context.getApplicationContext();
        this.listener = listener;
        this.languages = languages;
        this.dayCount = dayCount;
    }

    @Override
    public List<DownloadedPuzzle> doInBackground(String... strings) {
        List<DownloadedPuzzle> downloadedPuzzles = new ArrayList<>();

        RemoteConfigManager remoteConfigManager = new RemoteConfigManager();
        // fetchConfig only starts the fetch and logs its outcome from a listener, so the flag read
        // next comes from whatever the config object holds now.
        remoteConfigManager.fetchConfig();
        String urlTemplate = ServerUrls.getPrimaryTemplate();
        boolean useCrossServer2 = remoteConfigManager.getBooleanValue(RemoteConfigManager.RemoteConfigKey.remote_cnd_2);
        if (useCrossServer2) {
            String url = ServerUrls.getSecondaryTemplate();
            // The secondary template replaces the primary one only when it is non-null and starts
            // with http.
            if ((url != null) && url.startsWith("http")) {
                urlTemplate = url;
                Log.d("remoteConfig", url);
            }
        }

        String urlTemplateDefault = StringDecoder.decode("");


        GridDatabase crosswordDatabase = GridDatabase.getInstance(appContext);

        Calendar cal = Calendar.getInstance();

        // Progress denominator, shared by all languages.
        final int maxTotalDaysForAllLanguages = dayCount * (languages == null ? 0 : languages.length);
        float floatMaxTotalDays = maxTotalDaysForAllLanguages;

        Date today = new Date();
        int currentTotalDays = 0;

        for (String gridLanguage : languages) {
            // Each language restarts at today, because the inner loop moves cal back one day per
            // step.
            cal.setTime(today);
            for (int i = 1; i <= dayCount; i++) {
                // The counter runs across all languages, so the percentage keeps rising over the
                // whole run instead of restarting per language.
                float floatCurrentTotalDays = ++currentTotalDays;
                // fetch puzzles from past days, starting from the current date

                String url;
                String urlBackup;
                try{
                    // Both templates receive the language, a 1-based month (Calendar.MONTH is
                    // 0-based, hence +1) and the day of month; a template with an invalid
                    // conversion makes the loop move on to its next iteration.
                    url = String.format(urlTemplate, gridLanguage, cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
                    urlBackup = String.format(urlTemplateDefault, gridLanguage, cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
                }catch (UnknownFormatConversionException e){
                    continue;
                }

                String dateString = AppUtils.formatDate(cal);

                // A date counts as present when it is stored under either the daily or the
                // daily_archive type.
                boolean alreadyDownloaded = crosswordDatabase.hasDailyEntry("daily", gridLanguage, dateString) ||
                        crosswordDatabase.hasDailyEntry("daily_archive", gridLanguage, dateString);
                // Float division keeps the fraction; with 14 total steps, step 3 gives 3 / 14 *
                // 100 = 21.4, which truncates to 21.
                int percentComplete = (int)(floatCurrentTotalDays / floatMaxTotalDays * 100);
                Intent localIntent = new Intent("com.wordgames.crossword.crossword500.game.downloadprogress");
                // Puts the status into the Intent
                Bundle progressBundle = new Bundle();
                progressBundle.putInt("com.wordgames.crossword.crossword500.game.progress", percentComplete);
                localIntent.putExtras(progressBundle);

                // Sent for skipped dates too, so the final step always reports 100.
                appContext.sendBroadcast(localIntent);
                AppUtils.log("dddd", "floatCurrentTotalDays: %s\n, floatMaxTotalDays: %s\n, percentComplete: %s",floatCurrentTotalDays, floatMaxTotalDays, percentComplete);
                if (!alreadyDownloaded) {
                    try {
                        String content = NetworkUtils.download(url);
                        AppUtils.log("dddd down LANG:","%s, %s, URL: %s", gridLanguage, url, content);

                        // cal still holds the date used to build the URL, because the decrement
                        // happens only at the end of this step.
                        Date puzzleDate = cal.getTime();
                        downloadedPuzzles.add(new DownloadedPuzzle("daily", gridLanguage, puzzleDate, dateString, url, content));

                    } catch (Exception e) {
                        e.printStackTrace();

                        // Fall back to the backup server
                        try {
                            String content = NetworkUtils.download(urlBackup);

                            AppUtils.log("ddddd down LANG:","%s, %s, URL Backup: %s", gridLanguage, urlBackup, content);

                            Date puzzleDate = cal.getTime();
                            downloadedPuzzles.add(new DownloadedPuzzle("daily", gridLanguage, puzzleDate, dateString, urlBackup, content));

                        } catch (Exception e2) {
                            // When both downloads fail, the date is missing from the result and no
                            // error reaches the listener.
                            e2.printStackTrace();
                        }
                    }
                }else{
                    AppUtils.log("ddddd NOT down LANG:","%s, URL: %s", gridLanguage, url);
                }
                // subtract a day from the date
                cal.add(Calendar.DATE, -1);
            }
        }
        return downloadedPuzzles;
    }

    @Override
    public void onPostExecute(List<DownloadedPuzzle> gridContents) {
        if (this.listener != null){
            // A null or empty list goes to onDownloadEmpty, which receives that same possibly-null
            // list.
            if (gridContents != null && gridContents.size() > 0) {
                this.listener.onDownloadSuccess(gridContents);
            } else {
                this.listener.onDownloadEmpty(gridContents);
            }
        }
    }
}
