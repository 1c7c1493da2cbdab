package unnamed;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solsavel.cw.crossword.CrosswordParentActivity;

/**
 * The supertype of the app's screens: the fragment whose view is showing is the activity's
 * listener for back, keys and purchase updates.
 */
public class BaseFragment extends androidx.fragment.app.Fragment implements PurchaseListener {

    public View rootView;
    public CrosswordParentActivity activity;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (CrosswordParentActivity) requireActivity();
        activity.setListener(this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Screens without ads have nothing to hide after a purchase.
     */
    @Override
    public void updateUiAfterIap() {
    }
}
