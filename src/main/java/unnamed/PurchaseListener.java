package unnamed;

import android.view.KeyEvent;

/**
 * The screen in front: it may consume back and key presses and updates itself after a purchase.
 */
public interface PurchaseListener {

    boolean onBackPressed();

    boolean handleKeyDown(int keyCode, KeyEvent event);

    void updateUiAfterIap();
}
