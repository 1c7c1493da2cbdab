/*
 * Lists the puzzles of one pack and opens a tapped one in a CrosswordFragment. loadPuzzles reads
 * the pack's rows for one grid type and language from GridDatabase and turns each row into an
 * adapter item. onCreateView builds the list from that result, and openPuzzle finds the tapped
 * puzzle again by its display name.
 */
package com.solsavel.cw.crossword;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wordgames.crossword.crossword500.game.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.AppUtils;
import unnamed.BaseFragment;
import unnamed.GridDatabase;

/**
 * The puzzles of one pack; a tap opens the puzzle.
 */
public class PuzzleListFragment extends BaseFragment {

    /**
     * onCreateView reads packId, gridType, language and name back from these arguments.
     */
    public static PuzzleListFragment newInstance(int packId, String gridType, String language, String name, int progress) {
        Bundle args = new Bundle();
        args.putInt("packId", packId);
        args.putString("gridType", gridType);
        args.putString("language", language);
        args.putString("name", name);
        PuzzleListFragment fragment = new PuzzleListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The pack's puzzles in the given language, in the order they were stored: daily ones are
     * named by their date, the others by their place in the pack. Each item carries the pack name.
     */
    public static List<GridPackAdapter.Item> loadPuzzles(Context context, int packId, String gridType,
            String packName, String language, GridPackAdapter.LoadCallback callback) {
        List<GridPackAdapter.Item> items = new ArrayList<>();
        List<Map<String, String>> rows = GridDatabase.getInstance(context).queryRows(GridDatabase.TABLE,
                new String[]{"_id", "grid_date", "int_progress"},
                "grid_pack_id=? and grid_type=? and grid_language=?",
                new String[]{String.valueOf(packId), gridType, language}, null, null, "_id ASC", null);
        for (Map<String, String> row : rows) {
            // Types starting with "daily", daily_archive included, use the stored date as the
            // name. Other packs number their puzzles from 1 using the count of items built so far,
            // so the third row gets puzzle_name formatted with 3.
            String name = gridType.startsWith("daily") ? row.get("grid_date")
                    : context.getString(R.string.puzzle_name, items.size() + 1);
            // int_progress and _id must hold integer text, or parseInt throws. Each item counts as
            // one puzzle.
            items.add(new GridPackAdapter.Item(gridType, packId, AppUtils.getGridTypeIcon(context, gridType), name,
                    Integer.parseInt(row.get("int_progress")), 1, packName, Integer.parseInt(row.get("_id"))));
        }
        // The callback, if one is given, runs on the calling thread before the list is returned.
        if (callback != null) callback.onLoaded(items);
        return items;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        String packName = args.getString("name");
        rootView = inflater.inflate(R.layout.fragment_puzzle_list, container, false);
        ((TextView) rootView.findViewById(R.id.puzzle_list_title)).setText(packName);
        List<GridPackAdapter.Item> puzzles = loadPuzzles(requireContext(), args.getInt("packId"),
                args.getString("gridType"), packName, args.getString("language"), null);
        RecyclerView list = rootView.findViewById(R.id.puzzle_list_recycler);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The handler drops the pack id and grid type. It passes on the tapped display name and
        // the pack name, which arrives in the puzzleName position.
        list.setAdapter(new GridPackAdapter(R.layout.item_grid_pack_list, 1, puzzles, requireActivity(),
                (items, packId, name, gridType, puzzleName) -> openPuzzle(items, name, puzzleName)));
        return rootView;
    }

    public void openPuzzle(List<GridPackAdapter.Item> puzzles, String name, String packName) {
        for (GridPackAdapter.Item puzzle : puzzles) {
            // The first item with a matching name is opened, titled "pack - puzzle". If none
            // matches, nothing opens. The host must be a CrosswordParentActivity, or the cast
            // throws.
            if (puzzle.getName().equals(name)) {
                ((CrosswordParentActivity) requireActivity()).replaceFragmentWithAnimation(
                        CrosswordFragment.newInstance(puzzle.getGridId(), packName + " - " + name),
                        R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out, true);
                return;
            }
        }
    }
}
