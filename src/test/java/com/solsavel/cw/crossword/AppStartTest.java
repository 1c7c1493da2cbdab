/*
 * Runs the app from its launcher activity under Robolectric with native graphics. It waits until
 * the splash activity starts MainActivity and finishes, then builds MainActivity from the captured
 * intent. After letting background work and the main looper run, it prints every visible text and
 * saves a PNG of the window. Last, it opens the side menu and requires each row to lay out on a
 * single line.
 */
package com.solsavel.cw.crossword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wordgames.crossword.crossword500.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import unnamed.SideMenu;

/**
 * The start: the launcher activity runs until it opens the main screen, whose texts are printed
 * and whose picture is saved to target/main-screen.png; its side menu shows each item on one line.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherOpensMainScreen() throws Exception {
        // Shared state is reset and the tutorial flag cleared before the splash runs, so earlier
        // runs do not change what it does.
        TestSupport.reset();
        InitialFragment.tutorialShown = false;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits until the splash has requested its next activity, without consuming it.
        TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // get, unlike the peek above, removes the intent from the shadow's queue.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Twenty rounds of a 100 ms real sleep plus 100 ms of main-looper time: background threads
        // get wall-clock time and the results they post are then run.
        for (int i = 0; i < 20; i++) {
            // gives the daily download its time
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View screen = main.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(screen, texts);
        System.out.println("Main screen:\n" + texts);
        assertTrue(texts.toString().contains("Menu"));

        // Sized from the decor view's last layout pass, so a window that had no layout gives zero
        // sizes.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        // The target directory must already exist, or opening the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        main.findViewById(R.id.actionbar_menu_icon).performClick();
        // Runs the main-thread work queued by the click before the menu rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The click opened the menu, which made it SideMenu.current.
        ViewGroup items = SideMenu.current.itemsView;
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView row = (TextView) items.getChildAt(i);
            // A title that wraps to two lines fails, and its text appears in the failure message.
            assertEquals(row.getText() + " on one line", 1, row.getLineCount());
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // INVISIBLE and GONE views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
