/*
 * Rows are not stored. They are computed from the sections and the set of expanded section
 * indices: locate walks the sections to map a position to a section and dish, and getItemCount
 * adds up the same shape. Every change to the expanded set is followed by notifyDataSetChanged, so
 * all positions and click listeners are bound again. Section rows use MenuGroupViewHolder. Dish
 * rows use a plain holder whose text views are looked up on each bind.
 */
package com.opentable.activities.restaurant.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.opentable.R;
import com.opentable.dataservices.mobilerest.model.menus.MenuItem;
import com.opentable.dataservices.mobilerest.model.menus.MenuSection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A menu as an expandable list: one row per section, and under each expanded section one row per
 * dish. Tapping a section row expands or collapses it.
 */
public class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_GROUP = 0;
    private static final int TYPE_ITEM = 1;

    private final LayoutInflater inflater;
    /**
     * Never null: setMenu turns a null menu into an empty list.
     */
    private List<MenuSection> menu = new ArrayList<>();
    /**
     * Holds section indices, not sections, so setMenu clears it; old indices would otherwise
     * expand unrelated sections of the new menu.
     */
    private final Set<Integer> expanded = new HashSet<>();
    private boolean isPremiumTheme;

    public MenuAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setMenu(List<MenuSection> menu) {
        this.menu = menu == null ? new ArrayList<>() : menu;
        expanded.clear();
    }

    public void setIsPremiumTheme(boolean isPremiumTheme) {
        this.isPremiumTheme = isPremiumTheme;
        notifyDataSetChanged();
    }

    public void expandGroup(int group) {
        expanded.add(group);
        notifyDataSetChanged();
    }

    /** The section index and dish index (-1 for the section row itself) shown at a position. */
    private int[] locate(int position) {
        // Example: section 0 expanded with two dishes, section 1 collapsed. Rows are 0 = section
        // 0, 1 and 2 = its dishes, 3 = section 1. For position 2: row 0 misses, row becomes 1, 2 <
        // 1 + 2, so the result is {0, 1}.
        int row = 0;
        for (int g = 0; g < menu.size(); g++) {
            if (row == position) {
                return new int[]{g, -1};
            }
            row++;
            int dishes = expanded.contains(g) ? items(g).size() : 0;
            if (position < row + dishes) {
                return new int[]{g, position - row};
            }
            row += dishes;
        }
        // Reached only for positions at or beyond getItemCount.
        throw new IndexOutOfBoundsException("no row " + position);
    }

    private List<MenuItem> items(int group) {
        List<MenuItem> items = menu.get(group).getItems();
        // A section whose dish list is null is treated as having no dishes.
        return items == null ? new ArrayList<>() : items;
    }

    @Override
    public int getItemCount() {
        int count = menu.size();
        for (int g : expanded) {
            // expandGroup does not check its index, so indices past the menu's end are left out of
            // the count; locate never reaches them.
            if (g < menu.size()) {
                count += items(g).size();
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_GROUP : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_GROUP) {
            return new MenuGroupViewHolder(inflater.inflate(R.layout.menu_group_row, parent, false));
        }
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.menu_item_row, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        int group = at[0];
        if (at[1] < 0) {
            MenuGroupViewHolder groupHolder = (MenuGroupViewHolder) holder;
            groupHolder.bind(menu.get(group), expanded.contains(group), isPremiumTheme);
            holder.itemView.setOnClickListener(v -> {
                // remove returns true when the section was open, so expand is true only when it
                // was closed; the add then completes the toggle.
                boolean expand = !expanded.remove(group);
                if (expand) {
                    expanded.add(group);
                }
                groupHolder.onExpanded(expand);
                // A full refresh is needed because the section's dish rows appear or vanish, which
                // shifts the positions of every row below.
                notifyDataSetChanged();
            });
        } else {
            // at[1] is the dish index within the section, as computed by locate.
            MenuItem item = items(group).get(at[1]);
            View row = holder.itemView;
            ((TextView) row.findViewById(R.id.menu_item_title)).setText(item.getTitle());
            ((TextView) row.findViewById(R.id.menu_item_description)).setText(item.getDescription());
            ((TextView) row.findViewById(R.id.menu_item_price)).setText(item.getPrice());
        }
    }
}
