/*
 * Exercises the main screen through MainActivity under Robolectric, with each test starting from
 * reset shared state and rows inserted directly into the grid table. The tests cover the pack list
 * and its empty view, navigation from pack to puzzle list to crossword and back to the resume
 * card, and the language and tab choices saved in GamePreferences. They also cover the side menu's
 * reset and preferences entries, the back button's rate screen and its remote-config skip, and
 * sharing and the rate-me button. Loads that finish on other threads are awaited with waitFor, and
 * list rows and menu entries are found through the live views.
 */
package com.solsavel.cw.crossword;

import static com.solsavel.cw.crossword.TestSupport.insert;
import static com.solsavel.cw.crossword.TestSupport.startMain;
import static com.solsavel.cw.crossword.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wordgames.crossword.crossword500.game.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import unnamed.AppUtils;
import unnamed.GamePreferences;
import unnamed.GridDatabase;
import unnamed.RemoteConfig;
import unnamed.SideMenu;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        // The database helper and other static instances outlive a single test, so each test first
        // clears them.
        TestSupport.reset();
    }

    private static String today() {
        // Uses the app's own date format, so the daily row inserted with this date is the one
        // expected in the list.
        return AppUtils.formatDate(Calendar.getInstance());
    }

    private static InitialFragment initial(MainActivity main) {
        // The activity's listener holds the fragment in front; this cast requires that fragment to
        // be InitialFragment.
        return (InitialFragment) main.listener;
    }

    @Test
    public void packListGroupsRowsWithAverageProgressAndListsDailyRowsOfTheWindow() throws Exception {
        // Three rows of pack 10 with progress 100, 50 and 0 form one Animals entry with count 3
        // and progress (100+50+0)/3 = 50.
        insert("pack", 10, "Animals", 100, null, null, "");
        insert("pack", 10, "Animals", 50, null, null, "");
        insert("pack", 10, "Animals", 0, null, null, "");
        // The daily row for today is listed with its progress of 30; the reward row dated 20000101
        // is not listed, so the total is 2.
        insert("daily", PuzzleLoader.DAILY_PACK_ID, "daily", 30, today(), null, "");
        insert("daily_reward", 3, "bonus", 0, "20000101", null, "");
        MainActivity main = startMain();
        waitFor(() -> initial(main).gridAdapter.getItemCount() == 2);
        List<GridPackAdapter.Item> items = initial(main).gridAdapter.items;
        // The daily entry comes first, and its name comes from a string resource rather than from
        // the row's pack name.
        assertEquals(main.getString(R.string.grid_list_daily_puzzle_pack_name), items.get(0).name);
        assertEquals(30, items.get(0).progress);
        assertEquals("Animals", items.get(1).name);
        assertEquals(50, items.get(1).progress);
        assertEquals(3, items.get(1).count);
        assertEquals(View.GONE, main.findViewById(R.id.listViewNoItemsAvailable).getVisibility());
    }

    @Test
    public void emptyStoreShowsNoItemsView() throws Exception {
        // Nothing is inserted, so the no-items view appears and the recycler is hidden.
        MainActivity main = startMain();
        waitFor(() -> main.findViewById(R.id.listViewNoItemsAvailable).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void packOpensPuzzleListThenPuzzleWhichFeedsTheResumeCard() throws Exception {
        // The rows text splits at the newline into two rows of three cells, so the cell in row 1,
        // column 2 holds G.
        long gridId = insert("pack", 10, "Animals", 40, null, null, "C,A,T\nD,O,G");
        MainActivity main = startMain();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        waitFor(() -> main.listener instanceof PuzzleListFragment);
        RecyclerView puzzles = main.findViewById(R.id.puzzle_list_recycler);
        waitFor(() -> puzzles.getChildCount() == 1);
        puzzles.getChildAt(0).performClick();
        waitFor(() -> main.listener instanceof CrosswordFragment);
        LinearLayout grid = main.findViewById(R.id.crossword_grid);
        assertEquals(2, grid.getChildCount());
        assertEquals("G", ((TextView) ((LinearLayout) grid.getChildAt(1)).getChildAt(2)).getText().toString());
        // Opening the crossword stored last_access, which queryRows returns as text that must
        // parse to a positive number.
        Map<String, String> row = GridDatabase.getInstance(main).queryRows(GridDatabase.TABLE,
                new String[]{"last_access"}, "_id=?", new String[]{"" + gridId}, null, null, null, null).get(0);
        assertTrue(Long.parseLong(row.get("last_access")) > 0);

        // The first back goes from the crossword to the puzzle list and the second to the initial
        // screen, where the resume card shows the grid just opened.
        main.onBackPressed();
        main.onBackPressed();
        waitFor(() -> main.listener instanceof InitialFragment
                && main.findViewById(R.id.resume_last_game).getVisibility() == View.VISIBLE);
        assertEquals("Animals", ((TextView) main.findViewById(R.id.resume_last_game_pack_name)).getText().toString());
        // The card names the puzzle by its number, and the only grid in the pack is puzzle 1.
        assertEquals(main.getString(R.string.puzzle_name, 1),
                ((TextView) main.findViewById(R.id.resume_last_game_puzzle_name)).getText().toString());
        main.findViewById(R.id.resume_last_game).performClick();
        waitFor(() -> main.listener instanceof PuzzleListFragment);

        int entries = main.getSupportFragmentManager().getBackStackEntryCount();
        // Passing true pushes onto the back stack even when the fragment already shown is added
        // again, so the count grows by exactly one.
        main.addFragment(main.getSupportFragmentManager().findFragmentById(R.id.main_container), true);
        main.getSupportFragmentManager().executePendingTransactions();
        assertEquals(entries + 1, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void finishedGridLeavesResumeCardHidden() throws Exception {
        // Progress 100 with a last access set is a finished grid, and the resume card must stay
        // hidden for it.
        insert("pack", 10, "Animals", 100, null, System.currentTimeMillis(), "");
        MainActivity main = startMain();
        waitFor(() -> initial(main).gridAdapter.getItemCount() == 1);
        // A fixed wait followed by idle lets any background lookup for the resume card finish and
        // post its result before the check.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.resume_last_game).getVisibility());
    }

    @Test
    public void languageChoiceIsStoredAsTheGameLanguage() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.bt_change_language).performClick();
        // The language chooser is the latest popup the application shadow has recorded.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Choosing Spanish stores the code es and closes the popup.
        popup.getContentView().findViewById(R.id.bt_change_language_spanish).performClick();
        assertEquals("es", GamePreferences.getInstance(main).getGameLanguage());
        assertFalse(popup.isShowing());
    }

    @Test
    public void tabsStoreTheDailyTabAndHighlightIt() throws Exception {
        MainActivity main = startMain();
        View tab = main.findViewById(R.id.puzzle_tab_2);
        // Tab 2 is saved as the daily tab and gets the active background, while tab 0 keeps the
        // inactive one.
        tab.performClick();
        assertEquals(2, GamePreferences.getInstance(main).getDailyTab());
        assertEquals(R.drawable.tab_active_name_bg, shadowOf(tab.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.tab_inactive_name_bg,
                shadowOf(main.findViewById(R.id.puzzle_tab_0).getBackground()).getCreatedFromResId());
    }

    @Test
    public void sideMenuResetsAllGridsAfterConfirmation() throws Exception {
        // Progress 60 and last_access 5 give the reset values to clear.
        insert("pack", 10, "Animals", 60, null, 5L, "");
        MainActivity main = startMain();
        main.findViewById(R.id.actionbar_menu_icon).performClick();
        assertTrue(SideMenu.isOpen());
        clickMenuItem(main.getString(R.string.menu_reset_all_grids));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button confirms; the reset runs on the executor, and the progress dialog
        // hides once its callback arrives.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !main.progressDialog.isShowing());
        Map<String, String> row = GridDatabase.getInstance(main).queryRows(GridDatabase.TABLE,
                new String[]{"int_progress", "last_access"}, null, null, null, null, null, null).get(0);
        // queryRows returns text, so the cleared progress reads "0" and the cleared last_access
        // reads null.
        assertEquals("0", row.get("int_progress"));
        assertNull(row.get("last_access"));

        // Clicking an item dismissed the menu, so it is opened again.
        main.findViewById(R.id.actionbar_menu_icon).performClick();
        clickMenuItem(main.getString(R.string.menu_preferences));
        Intent settings = shadowOf(main).getNextStartedActivity();
        // The intent that the menu item started is used to build the preferences screen directly.
        PreferencesActivity screen = Robolectric.buildActivity(PreferencesActivity.class, settings).setup().get();
        ((CheckBoxPreference) screen.findPreference("immersive_mode")).setChecked(true);
        ((CheckBoxPreference) screen.findPreference("notify_daily_puzzles")).setChecked(false);
        // Checking the boxes must be visible at once through GamePreferences.
        assertTrue(GamePreferences.getInstance(main).isImmersiveModeEnabled());
        assertFalse(GamePreferences.getInstance(main).isNotifyDailyPuzzles());
    }

    /**
     * Clicks the row whose text equals the title in the last-opened menu; a hidden item has no
     * row, so it fails with the missing title.
     */
    private static void clickMenuItem(String title) {
        LinearLayout items = SideMenu.current.itemsView;
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView row = (TextView) items.getChildAt(i);
            if (row.getText().toString().equals(title)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    @Test
    public void backOnMainScreenAsksToRateThenExits() throws Exception {
        MainActivity main = startMain();
        // Back on the initial screen shows the rate screen instead of exiting.
        main.onBackPressed();
        waitFor(() -> main.listener instanceof RateAppFragment);
        main.findViewById(R.id.rate_app_rate).performClick();
        assertEquals("market://details?id=" + main.getPackageName(),
                shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.rate_app_exit).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backFinishesWhenRemoteConfigSkipsTheRateScreen() throws Exception {
        // Set before the activity starts so that it reads false when back is pressed.
        RemoteConfig.getInstance().setValue("remote_show_rate_app_before_close", false);
        MainActivity main = startMain();
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void shareSendsTheStoreLinkAndRateMePulsesFourTimesThenOpensTheStore() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.top_button_share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The chooser wraps the actual share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(main.getString(R.string.share_game_text)));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=" + main.getPackageName()));

        // Thirty seconds of main-looper time let the rate-me animation run all its scheduled
        // pulses, which must stop at four.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(4, initial(main).animationCount);
        // Tapping the rate-me button opens the app's store page.
        initial(main).sparkButton.performClick();
        assertEquals("market://details?id=" + main.getPackageName(),
                shadowOf(main).getNextStartedActivity().getDataString());
    }
}
