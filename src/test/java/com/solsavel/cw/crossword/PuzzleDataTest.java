/*
 * Robolectric tests for the daily-puzzle pipeline: puzzle text files are served over HTTP, loaded
 * into the grid database, archived once out of the date window, and announced through progress
 * broadcasts and a notification. Each test first resets the shared singletons. It then starts a
 * fresh HTTP server over a temporary folder and publishes the server's URL in the "puzzle.server"
 * system property, which the loader reads. Tests write files with writePuzzle, run the loader
 * through load, and then inspect the stored rows through rows.
 */
package com.solsavel.cw.crossword;

import static com.solsavel.cw.crossword.TestSupport.insert;
import static com.solsavel.cw.crossword.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.wordgames.crossword.crossword500.game.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import puzzleserver.PuzzleServer;
import unnamed.AppUtils;
import unnamed.GridDatabase;
import unnamed.RemoteConfig;

@RunWith(RobolectricTestRunner.class)
public class PuzzleDataTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Stopped in tearDown; a new server is bound for every test so no files or state leak between
     * tests.
     */
    private HttpServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * onLocalPuzzlesLoaded fills local and onPuzzlesLoaded fills loaded, so tests can tell rows
     * read from storage from rows fetched.
     */
    private final List<PuzzleDownloadTask.DownloadedPuzzle> local = new ArrayList<>();
    private final List<PuzzleDownloadTask.DownloadedPuzzle> loaded = new ArrayList<>();
    /**
     * Boxed so that null means onPuzzlesLoaded has not run yet; load waits on this becoming
     * non-null.
     */
    private Boolean remote;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Port 0 lets the OS pick a free port, and the real port is read back from the bound
        // address on the next line.
        server = PuzzleServer.start(folder.getRoot().toPath(), 0);
        System.setProperty("puzzle.server", "http://localhost:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Both properties are cleared because only one test sets the secondary address, and a
        // leftover value would redirect later tests.
        System.clearProperty("puzzle.server");
        System.clearProperty("puzzle.server.secondary");
    }

    /**
     * Files are laid out as language/MM-DD.txt for the day daysAgo before today; Calendar.MONTH is
     * zero-based, hence the +1. For example, "en" with daysAgo 1 on 5 March gives "en/03-04.txt".
     */
    private void writePuzzle(String language, int daysAgo, String content) throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -daysAgo);
        File file = new File(folder.getRoot(), String.format("%s/%02d-%02d.txt", language,
                day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH)));
        // Creates the language folder the first time a language is written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes());
    }

    /**
     * Asks for daysAgo + 1 recent dates so that index daysAgo exists; the string is in whatever
     * format AppUtils gives, which is what grid_date is compared with.
     */
    private static String date(int daysAgo) {
        return AppUtils.getRecentDates(daysAgo + 1).get(daysAgo);
    }

    /**
     * Returns only after onPuzzlesLoaded has fired; onLocalPuzzlesLoaded may fire earlier.
     */
    private void load(String[] languages, int days) throws Exception {
        new PuzzleLoader(app).load(new PuzzleLoader.Callback() {
            @Override
            public void onLocalPuzzlesLoaded(List<PuzzleDownloadTask.DownloadedPuzzle> puzzles) {
                local.addAll(puzzles);
            }

            @Override
            public void onPuzzlesLoaded(List<PuzzleDownloadTask.DownloadedPuzzle> puzzles, boolean isRemote) {
                loaded.addAll(puzzles);
                remote = isRemote;
            }
        }, languages, days);
        waitFor(() -> remote != null);
    }

    /**
     * Rows are sorted by language and then by newest date, so index 0 is the first language's most
     * recent day.
     */
    private List<Map<String, String>> rows(String type) {
        return GridDatabase.getInstance(app).queryRows(GridDatabase.TABLE,
                new String[]{"grid_language", "grid_date", "grid_rows", "grid_pack_id"}, "grid_type=?",
                new String[]{type}, null, null, "grid_language, grid_date DESC", null);
    }

    @Test
    public void downloadStoresEachPuzzleOfEachLanguageAndDayAsDailyRowAndSkipsBadFiles() throws Exception {
        writePuzzle("en", 0, "C,A,T\nD,O,G\n");
        writePuzzle("en", 1, "O,W,L\n");
        writePuzzle("fr", 0, "C,H,A,T\n");
        writePuzzle("fr", 1, "A,B\n");
        load(new String[]{"en", "fr"}, 2);
        assertTrue(remote);
        assertEquals(3, loaded.size());
        List<Map<String, String>> daily = rows("daily");
        assertEquals(3, daily.size());
        assertEquals("en", daily.get(0).get("grid_language"));
        assertEquals(date(0), daily.get(0).get("grid_date"));
        assertEquals("C,A,T\nD,O,G", daily.get(0).get("grid_rows"));
        assertEquals(date(1), daily.get(1).get("grid_date"));
        assertEquals("C,H,A,T", daily.get(2).get("grid_rows"));
        assertEquals("" + PuzzleLoader.DAILY_PACK_ID, daily.get(2).get("grid_pack_id"));
    }

    @Test
    public void storedDateIsNotFetchedAgainAndRowsLeavingTheWindowAreArchived() throws Exception {
        // Today's row already exists, so the server's "N,E,W" must not be fetched: remote is false
        // and the one local puzzle keeps "O,L,D". The row ten days back lies outside the seven-day
        // window and must move to daily_archive with ARCHIVE_PACK_ID.
        insert("daily", PuzzleLoader.DAILY_PACK_ID, "daily", 0, date(0), null, "O,L,D");
        insert("daily", PuzzleLoader.DAILY_PACK_ID, "daily", 0, date(10), null, "O,L,D");
        writePuzzle("en", 0, "N,E,W\n");
        load(new String[]{"en"}, 7);
        assertEquals(false, remote);
        assertEquals(0, loaded.size());
        assertEquals(1, local.size());
        assertEquals("O,L,D", rows("daily").get(0).get("grid_rows"));
        List<Map<String, String>> archive = rows("daily_archive");
        assertEquals(date(10), archive.get(0).get("grid_date"));
        assertEquals("" + PuzzleLoader.ARCHIVE_PACK_ID, archive.get(0).get("grid_pack_id"));
    }

    @Test
    public void secondaryServerServesWhenRemoteConfigTurnsItOn() throws Exception {
        writePuzzle("en", 0, "C,A,T\n");
        // The primary address now points at localhost port 1 and the real server becomes the
        // secondary. The puzzle can only arrive through the secondary, once the remote_cnd_2 flag
        // is on.
        System.setProperty("puzzle.server.secondary", System.getProperty("puzzle.server"));
        System.setProperty("puzzle.server", "http://localhost:1");
        RemoteConfig.getInstance().setValue("remote_cnd_2", true);
        load(new String[]{"en"}, 1);
        assertEquals(1, loaded.size());
    }

    @Test
    public void downloadProgressDrivesTheBarSpinnerAndEmptyView() throws Exception {
        MainActivity main = TestSupport.startMain();
        View bar = main.findViewById(R.id.dowloadProgressBar);
        // Progress of 40 and 60 must show the bar and the spinner while the list stays visible;
        // 100 must hide both and show the empty-list view.
        for (int progress : new int[]{40, 60}) {
            main.sendBroadcast(new Intent("com.wordgames.crossword.crossword500.game.downloadprogress")
                    .putExtra("com.wordgames.crossword.crossword500.game.progress", progress));
        }
        waitFor(() -> bar.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.listViewProgressSpinner).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.recyclerView).getVisibility());
        main.sendBroadcast(new Intent("com.wordgames.crossword.crossword500.game.downloadprogress")
                .putExtra("com.wordgames.crossword.crossword500.game.progress", 100));
        waitFor(() -> bar.getVisibility() == View.GONE);
        assertEquals(View.GONE, main.findViewById(R.id.listViewProgressSpinner).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.listViewNoItemsAvailable).getVisibility());
    }

    @Test
    public void connectivityChangeNotifiesTodaysDailyPuzzleOnceADay() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        writePuzzle("es", 0, "G,A,T,O\n");
        // No languages are passed here: the connectivity broadcast alone must store the "es"
        // puzzle and post one notification that opens MainActivity.
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        waitFor(() -> shadowOf(manager).size() == 1);
        assertEquals("es", rows("daily").get(0).get("grid_language"));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // After the notification is cleared, a second call on the same day must post nothing.
        manager.cancelAll();
        new OnlineNetworkStateChangeReceiver().notifyNewPuzzles(app);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void notificationStaysOffWhenTheSettingIsOff() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // commit writes synchronously, so the receiver reads the disabled setting on the very next
        // call.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notify_daily_puzzles", false).commit();
        new OnlineNetworkStateChangeReceiver().notifyNewPuzzles(app);
        assertEquals(0, shadowOf(manager).size());
    }
}
