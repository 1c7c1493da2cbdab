/*
 * Shows one puzzle's grid. On creation it writes the current time into the puzzle's last_access
 * column, then reads the stored grid_rows text and builds one horizontal row of text cells per
 * line. Create it with newInstance, because onCreateView and gridIdArgs read the id and title from
 * the arguments it sets.
 */
package com.solsavel.cw.crossword;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wordgames.crossword.crossword500.game.R;

import java.util.Map;

import unnamed.BaseFragment;
import unnamed.GridDatabase;

/**
 * One puzzle: its grid rows, a line of cells each. Opening it stamps its last access.
 */
public class CrosswordFragment extends BaseFragment {

    /**
     * Both values go into the arguments bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static CrosswordFragment newInstance(int gridId, String title) {
        Bundle args = new Bundle();
        args.putInt("gridId", gridId);
        args.putString("title", title);
        CrosswordFragment fragment = new CrosswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_crossword, container, false);
        ((TextView) rootView.findViewById(R.id.crossword_title)).setText(requireArguments().getString("title"));
        ContentValues values = new ContentValues();
        values.put("last_access", System.currentTimeMillis());
        // This runs before reloadGrid on every view creation, so just showing the grid counts as
        // an access. The selection matches the row whose _id equals the puzzle id.
        GridDatabase.getInstance(requireContext()).update(values, "_id=?", gridIdArgs());
        reloadGrid();
        return rootView;
    }

    /**
     * Gives the puzzle id as the single argument of the "_id=?" selections, so an id of 42 becomes
     * {"42"}.
     */
    public String[] gridIdArgs() {
        return new String[]{String.valueOf(requireArguments().getInt("gridId"))};
    }

    public void reloadGrid() {
        LinearLayout grid = rootView.findViewById(R.id.crossword_grid);
        // Clearing first lets reloadGrid run again without stacking a second copy of the grid.
        grid.removeAllViews();
        for (Map<String, String> row : GridDatabase.getInstance(requireContext()).queryRows(GridDatabase.TABLE,
                new String[]{"grid_rows"}, "_id=?", gridIdArgs(), null, null, null, null)) {
            // grid_rows separates rows with newlines and cells with commas, the form
            // PuzzleLoader.store writes. For example, "A, B\nC,D" gives two rows of two cells,
            // trimmed to A, B and C, D.
            for (String line : row.get("grid_rows").split("\n")) {
                LinearLayout rowView = new LinearLayout(getContext());
                for (String cell : line.split(",")) {
                    TextView cellView = new TextView(getContext());
                    cellView.setText(cell.trim());
                    cellView.setGravity(Gravity.CENTER);
                    cellView.setBackgroundResource(R.drawable.tab_inactive_name_bg);
                    // Width 0 with weight 1 splits each line's width evenly among its cells, and
                    // the height is a fixed 80 pixels.
                    rowView.addView(cellView, new LinearLayout.LayoutParams(0, 80, 1));
                }
                grid.addView(rowView);
            }
        }
    }
}
