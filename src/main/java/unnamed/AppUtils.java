/*
 * Stateless static helpers: yyyyMMdd date strings and weekday names, SQL placeholder lists, grid
 * type icons, and small view, dialog and share actions.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;

import com.wordgames.crossword.crossword500.game.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppUtils {

    public static String formatDate(Calendar calendar) {
        // Locale.US keeps the digits ASCII on every device. The fixed-width form makes string
        // order equal date order, which PuzzleLoader's grid_date comparison depends on.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(calendar.getTime());
    }

    /**
     * The dates of the download window: today and the days before it, newest first.
     */
    public static List<String> getRecentDates(int days) {
        List<String> dates = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        // The calendar steps back one day after each entry. days 3 gives today, yesterday and the
        // day before; days 0 gives an empty list.
        for (int i = 0; i < days; i++) {
            dates.add(formatDate(cal));
            cal.add(Calendar.DATE, -1);
        }
        return dates;
    }

    public static boolean isSameDay(Date a, Date b) {
        // Compares calendar days in the default time zone and ignores the time of day.
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        return day.format(a).equals(day.format(b));
    }

    public static String getDayName(Calendar calendar) {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so Monday is 2 and gives index 1,
        // "Monday".
        return getDayNames().get(calendar.get(Calendar.DAY_OF_WEEK) - 1);
    }

    public static List<String> getDayNames() {
        String[] weekdays = new DateFormatSymbols(Locale.US).getWeekdays();
        // getWeekdays leaves index 0 empty, so taking indexes 1 up to 8 gives the seven US English
        // names from Sunday on.
        return Arrays.asList(weekdays).subList(Calendar.SUNDAY, Calendar.SATURDAY + 1);
    }

    public static void log(String tag, String format, Object... args) {
        // Formatting happens only when arguments are given, so a message with a literal % and no
        // arguments is logged as it is.
        Log.d(tag, args.length == 0 ? format : String.format(format, args));
    }

    public static String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // count 3 gives "?,?,?", and 0 gives an empty string.
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    public static int getGridTypeIcon(Context context, String gridType) {
        // This check must come first, because "daily_archive" also starts with "daily".
        if (gridType.startsWith("daily_archive")) return R.drawable.ic_grid_archive;
        if (gridType.startsWith("daily")) return R.drawable.ic_grid_daily;
        return R.drawable.ic_grid_pack;
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package gives an empty version string.
            return "";
        }
    }

    /**
     * Gives every view below root whose tag equals the given tag the same click listener.
     */
    public static void setTaggedClickListener(ViewGroup root, String tag, View.OnClickListener listener) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            // A matching group's own children are still searched, depth first.
            if (tag.equals(child.getTag())) {
                child.setOnClickListener(listener);
            }
            if (child instanceof ViewGroup) {
                setTaggedClickListener((ViewGroup) child, tag, listener);
            }
        }
    }

    public static void shareText(Context context, String text, String subject) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, subject));
    }

    public static void animateView(View view) {
        // The pivot is the view's current center. Before layout the width and height are 0, so the
        // pivot falls on the top-left corner.
        ScaleAnimation pulse = new ScaleAnimation(1f, 1.2f, 1f, 1.2f,
                view.getWidth() / 2f, view.getHeight() / 2f);
        pulse.setDuration(300);
        // Three repeats in reverse mode make four 300 ms runs (grow, shrink, grow, shrink), so the
        // view ends at its normal size.
        pulse.setRepeatCount(3);
        pulse.setRepeatMode(ScaleAnimation.REVERSE);
        view.startAnimation(pulse);
    }

    public static void showConfirmDialog(Context context, String message,
                                         View.OnClickListener onYes, View.OnClickListener onNo) {
        // The buttons start with null listeners and are rewired after show, since getButton
        // returns them only once the dialog is showing. The new listeners dismiss the dialog
        // first, then call the given callback.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            dialog.dismiss();
            onYes.onClick(v);
        });
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> {
            dialog.dismiss();
            onNo.onClick(v);
        });
    }
}
