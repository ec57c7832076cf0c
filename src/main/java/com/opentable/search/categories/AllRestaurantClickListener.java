package com.opentable.search.categories;

import android.view.View;

/**
 * Reports the "all restaurants" row as a category click to the listener of the holder's adapter.
 */
public final class AllRestaurantClickListener implements View.OnClickListener {
    public final SearchCategoriesAdapter.AllRestaurantViewHolder holder;

    @Override
    public final void onClick(View it) {
        // Builds a fixed category with the tracking value "all"; all the other fields are null.
        this.holder.adapter.listener.onClick(new SearchCategory(null, null, "all", null));
    }

    public AllRestaurantClickListener(SearchCategoriesAdapter.AllRestaurantViewHolder holder) {
        this.holder = holder;
    }
}
