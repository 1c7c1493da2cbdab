/*
 * Binds a list of Item values to a RecyclerView, inflating the caller's row layout for each item.
 * A tap is passed to the Listener with the current list and the tapped item's pack id, name, grid
 * type and puzzle name. The same adapter serves pack lists and puzzle lists, since the caller
 * picks the layout and the single view type. setItems does not redraw anything, so refresh must
 * follow it.
 */
package com.solsavel.cw.crossword;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.wordgames.crossword.crossword500.game.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of packs (or of one pack's puzzles): icon, name and progress; a tap goes to the listener.
 */
public class GridPackAdapter extends RecyclerView.Adapter<GridPackAdapter.Holder> {

    /**
     * Serializable, so items can travel as extras in a Bundle or Intent. progress is a percentage,
     * and for puzzle items PuzzleListFragment puts the pack name in puzzleName.
     */
    public static class Item implements Serializable {
        public final String gridType;
        public final int packId;
        public final int icon;
        public final String name;
        public final int progress;
        public final int count;
        public final String puzzleName;
        public final int gridId;

        public Item(String gridType, int packId, int icon, String name, int progress, int count,
                    String puzzleName, int gridId) {
            this.gridType = gridType;
            this.packId = packId;
            this.icon = icon;
            this.name = name;
            this.progress = progress;
            this.count = count;
            this.puzzleName = puzzleName;
            this.gridId = gridId;
        }

        public String getName() {
            return name;
        }

        public int getGridId() {
            return gridId;
        }
    }

    /**
     * PuzzleListFragment.loadPuzzles calls onLoaded synchronously, with the same list it then
     * returns.
     */
    public abstract static class LoadCallback {
        public Context context;

        public abstract void onLoaded(List<Item> items);
    }

    public interface Listener {
        void onGridPackSelected(List<Item> otherItems, int packId, String name, String gridType, String puzzleName);
    }

    /**
     * Even gaps between the cells of a grid of spanCount columns.
     */
    public static class SpacingDecoration extends RecyclerView.ItemDecoration {
        public final int spanCount;
        public final int spacing;
        public final boolean includeEdge;

        public SpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                   @NonNull RecyclerView.State state) {
            // The offsets split the spacing so that every gap between columns is equally wide.
            // With spanCount 3, spacing 30 and edges included, column 0 gets left 30 and right 10,
            // column 1 gets 20 and 20, and column 2 gets 10 and 30. Each inner gap is then 10 + 20
            // = 30, and the outer edges are 30.
            int position = parent.getChildAdapterPosition(view);
            int column = position % spanCount;
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                if (position < spanCount) outRect.top = spacing;
                outRect.bottom = spacing;
            } else {
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) outRect.top = spacing;
            }
        }
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView name;
        public final ProgressBar progress;
        public final TextView percent;

        public Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.item_grid_pack_icon);
            name = view.findViewById(R.id.item_grid_pack_name);
            progress = view.findViewById(R.id.item_grid_pack_progress);
            percent = view.findViewById(R.id.item_grid_pack_percent);
        }
    }

    public final int layout;
    public final int viewType;
    public List<Item> items;
    public final Activity activity;
    public final Listener listener;

    public GridPackAdapter(int layout, int viewType, List<Item> items, Activity activity, Listener listener) {
        this.layout = layout;
        this.viewType = viewType;
        this.items = items;
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Copies the list, so later changes to the caller's list do not reach the adapter. The view is
     * not notified.
     */
    public void setItems(List<Item> items) {
        this.items = new ArrayList<>(items);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Item item = items.get(position);
        holder.icon.setImageResource(item.icon);
        holder.name.setText(item.name);
        // A progress of 75 puts the bar at 75 and the label at "75%".
        holder.progress.setProgress(item.progress);
        holder.percent.setText(item.progress + "%");
        // The lambda reads the items field at tap time, so after setItems the listener receives
        // the newer list.
        holder.itemView.setOnClickListener(v ->
                listener.onGridPackSelected(items, item.packId, item.name, item.gridType, item.puzzleName));
    }
}
