/*
 * Reacts to any broadcast by checking connectivity and, when online, loading puzzles for all
 * supported languages, keeping the broadcast alive with goAsync until loading ends. If a daily
 * puzzle dated today is among the results, it posts a notification that opens the main activity. A
 * user preference and a stored date key limit this to once per calendar day.
 */
package com.solsavel.cw.crossword;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.wordgames.crossword.crossword500.game.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.AppLanguages;
import unnamed.AppUtils;

public class OnlineNetworkStateChangeReceiver extends BroadcastReceiver {

    /**
     * One fixed id, so a new notification replaces the previous one instead of stacking.
     */
    public static int notificationId = 8;

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.w("aaaaa", "OnlineNetworkStateChangeReceiver.onReceive");
        final Context appContext = context.getApplicationContext();
        if (isOnline(context)) {
            // finish on this result is called only from onPuzzlesLoaded, so that callback must run
            // for the broadcast to end.
            final PendingResult pendingResult = goAsync();
            final PuzzleLoader pl = new PuzzleLoader(appContext);
            pl.load(new PuzzleLoader.Callback() {

                @Override
                public void onLocalPuzzlesLoaded(List<PuzzleDownloadTask.DownloadedPuzzle> downloadedPuzzles) {
                }

                @Override
                public void onPuzzlesLoaded(List<PuzzleDownloadTask.DownloadedPuzzle> downloadedPuzzles, boolean isRemote) {

                    // Notify for new daily puzzle
                    for (PuzzleDownloadTask.DownloadedPuzzle pz : downloadedPuzzles) {
                        // Stops at the first daily puzzle dated today, so one load requests at
                        // most one notification; the type must be exactly daily.
                        if ("daily".equals(pz.type) && AppUtils.isSameDay(new Date(), pz.date)) {
                            triggerNotifyNewPuzzles(OnlineNetworkStateChangeReceiver.this, appContext);
                            break;
                        }
                    }
                    // Reached after the loop whether or not a notification was requested.
                    pendingResult.finish();
                }
            }, AppLanguages.getSupportedLanguages().toArray(new String[0]), PuzzleLoader.DOWNLOAD_DAYS);
        }
    }

    public final void notifyNewPuzzles(Context context) {
        Log.w("aaaaa", "OnlineNetworkStateChangeReceiver.notifyNewPuzzles");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Notifications count as enabled when the preference was never set.
        if (prefs.getBoolean("notify_daily_puzzles", true)) {

            // The key is today's date in a fixed pattern; comparing it with the stored key limits
            // the message to once per day across repeated broadcasts.
            String todaysKey = new SimpleDateFormat("yyyyyMMdd").format(new Date());
            String lastKey = prefs.getString("notif_aa_key", "");
            if (!todaysKey.equals(lastKey)) {

                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("notif_aa_key", todaysKey);
                // If the synchronous commit fails, the same edit is written again asynchronously
                // with apply.
                if (!edit.commit()) {
                    edit.apply();
                }

                // The weekday name uses a locale taken from string resources, so it follows the
                // message's translation and not the device locale.
                String country = context.getResources().getString(R.string.daily_puzzle_notification_msg_locale_country);
                String language = context.getResources().getString(R.string.daily_puzzle_notification_msg_locale_language);
                Locale locale = new Locale(language, country);
                String dayOfWeek = Calendar.getInstance().getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, locale);

                // Notify
                String msg = context.getResources().getString(
                        R.string.daily_puzzle_notification_msg, dayOfWeek);
                // Upper-cases only the first character, so monday puzzle becomes Monday puzzle;
                // the message must be non-empty for substring.
                showNotification(context, msg.substring(0, 1).toUpperCase() + msg.substring(1), false, true);
            }
        }
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /**
     * Is internet available or not?
     */
    public static boolean isOnline(Context context) {
        NetworkInfo activeNetworkInfo = OnlineNetworkStateChangeReceiver.getActiveNetworkInfo(context);
        // getActiveNetworkInfo returns null when no network is active, which counts as offline
        // here.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static void showNotification(Context context, String message, boolean highPriority, boolean withStyle) {

        Log.w("aaaaa", "OnlineNetworkStateChangeReceiver.notificationImmediately");
        // Titled with the app name and cancelled on tap. withStyle adds expandable big text and
        // highPriority raises the priority. Request code 0 with the same intent means every
        // notification uses the same immutable pending intent.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_white_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message);
        if (withStyle) {
            builder = builder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(message));
        }

        builder.setAutoCancel(true);

        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pi);

        if (highPriority) {
            builder.setPriority(Notification.PRIORITY_HIGH);
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(notificationId, builder.build());
    }

    public static void triggerNotifyNewPuzzles(OnlineNetworkStateChangeReceiver receiver, Context appContext) {
        // Static bridge to the instance method, called from the anonymous loader callback with the
        // application context.
        receiver.notifyNewPuzzles(appContext);
    }
}
