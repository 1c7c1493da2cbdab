/*
 * Builds a popup side menu from named groups of items and keeps the menu built or opened last in a
 * static field. The constructor inflates the header, creates the popup and sets the menu button to
 * call open. addGroup, addItem and setGroupVisible only change the in-memory lists, and open
 * rebuilds every row from those lists each time, so changes made after construction appear on the
 * next open. isOpen, close and showMenu are static and act on current.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wordgames.crossword.crossword500.game.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The side menu: groups of items, opened from the menu button in a popup over the container.
 * The menu shown last is the one isOpen and close speak of.
 */
public class SideMenu {

    public interface Listener {
        void onItemClick(Item item);
    }

    /**
     * visible can be changed later; open skips hidden items but they stay in their group.
     */
    public static class Item {
        public final int icon;
        public final String group;
        public final String title;
        public final int order;
        public boolean visible;

        public Item(int icon, String group, String title, int order, boolean visible) {
            this.icon = icon;
            this.group = group;
            this.title = title;
            this.order = order;
            this.visible = visible;
        }
    }

    /**
     * visible can be changed through setGroupVisible; a hidden group hides its title and all its
     * items.
     */
    public static class Group {
        public final String name;
        public final int order;
        public final boolean showTitle;
        public boolean visible;
        public final List<Item> items = new ArrayList<>();

        public Group(String name, int order, boolean showTitle, boolean visible) {
            this.name = name;
            this.order = order;
            this.showTitle = showTitle;
            this.visible = visible;
        }
    }

    /**
     * Set by the constructor and again by each open; null until a menu is built.
     */
    public static SideMenu current;

    public final Activity activity;
    public final View container;
    public final Listener listener;
    public final List<Group> groups = new ArrayList<>();
    public final PopupWindow popup;
    public final LinearLayout itemsView;

    public SideMenu(Activity activity, String title, String version, int icon, View container,
                    Listener listener, View menuButton) {
        this.activity = activity;
        this.container = container;
        this.listener = listener;
        // Inflated without a parent because the popup supplies the window it is shown in.
        View menuView = LayoutInflater.from(activity).inflate(R.layout.menu_side, null);
        ((ImageView) menuView.findViewById(R.id.side_menu_icon)).setImageResource(icon);
        ((TextView) menuView.findViewById(R.id.side_menu_title)).setText(title);
        ((TextView) menuView.findViewById(R.id.side_menu_version)).setText(version);
        itemsView = menuView.findViewById(R.id.side_menu_items);
        // Content width and full height; the true argument makes the popup focusable, so it takes
        // touches and key events while it is shown.
        popup = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        // With a background set and outside touches enabled, a tap outside the menu dismisses it.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        menuButton.setOnClickListener(v -> open());
        current = this;
    }

    public void addGroup(String name, int order, boolean showTitle, boolean visible) {
        // Names are not checked for duplicates; with two groups of one name, addItem and
        // setGroupVisible act on both.
        groups.add(new Group(name, order, showTitle, visible));
    }

    public void addItem(int icon, String groupName, String title, int order, boolean visible) {
        // Groups must be added first: if no group has that name, the item is not stored anywhere.
        for (Group group : groups) {
            if (group.name.equals(groupName)) group.items.add(new Item(icon, groupName, title, order, visible));
        }
    }

    public void setGroupVisible(String groupName, boolean visible) {
        for (Group group : groups) {
            if (group.name.equals(groupName)) group.visible = visible;
        }
    }

    /**
     * Lays out the visible groups and items by their order, then shows the menu at the left.
     */
    public void open() {
        // Cleared first so that repeated opens do not stack copies of the rows.
        itemsView.removeAllViews();
        // List.sort is stable, so groups with equal order keep the order in which they were added;
        // the same holds for items below.
        groups.sort(Comparator.comparingInt(g -> g.order));
        for (Group group : groups) {
            if (!group.visible) continue;
            if (group.showTitle) {
                TextView header = new TextView(activity);
                header.setText(group.name);
                header.setTextColor(activity.getResources().getColor(R.color.secondary_text));
                itemsView.addView(header);
            }
            group.items.sort(Comparator.comparingInt(i -> i.order));
            for (Item item : group.items) {
                if (!item.visible) continue;
                TextView row = new TextView(activity);
                row.setText(item.title);
                row.setTextColor(Color.WHITE);
                row.setTextSize(18);
                row.setPadding(0, 16, 0, 16);
                row.setCompoundDrawablePadding(16);
                // The icon sits to the left of the title; an icon id of 0 draws none.
                row.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0);
                row.setOnClickListener(v -> {
                    // The popup is dismissed before the listener runs, so the listener can open
                    // its own dialogs or popups.
                    popup.dismiss();
                    listener.onItemClick(item);
                });
                itemsView.addView(row);
            }
        }
        // Reassigned so that after several menus, isOpen and close refer to the one opened last.
        current = this;
        // Anchored to the container's window at the top-left corner with no offset.
        popup.showAtLocation(container, Gravity.START | Gravity.TOP, 0, 0);
    }

    public static boolean isOpen() {
        // False when no menu has been built yet.
        return current != null && current.popup.isShowing();
    }

    public static void close() {
        if (current != null) current.popup.dismiss();
    }

    public static void showMenu(PopupWindow popup) {
        // Centres another popup over the current menu's container; a menu must have been built
        // first, because current is read without a null check.
        popup.showAtLocation(current.container, Gravity.CENTER, 0, 0);
    }

    public static void dismissPopup(PopupWindow popup) {
        popup.dismiss();
    }
}
