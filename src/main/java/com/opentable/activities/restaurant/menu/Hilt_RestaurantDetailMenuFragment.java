package com.opentable.activities.restaurant.menu;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.opentable.analytics.adapters.RestaurantOpenTableAnalyticsAdapter;

/**
 * Fills the menu fragment's injected fields when it is attached, as the generated Hilt base would
 * (written by hand: no annotation processor runs).
 */
public abstract class Hilt_RestaurantDetailMenuFragment extends Fragment {
    private boolean injected = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!injected) {
            injected = true;
            ((RestaurantDetailMenuFragment) this).restaurantAnalyticsAdapter = new RestaurantOpenTableAnalyticsAdapter();
        }
    }
}
