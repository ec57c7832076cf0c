/*
 * The fragment wraps the map view in a FrameLayout with a centered progress bar, hidden by
 * default. pokeMapData reads the host activity's search adapter and redraws markers once the map
 * is ready. Messages are shown as toasts, and showToast cancels any earlier one. The loading calls
 * do nothing until onCreateView has run.
 */
package com.opentable.activities.search;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.opentable.dataservices.mobilerest.adapter.SearchAdapter;
import com.opentable.dataservices.mobilerest.model.SearchAvailability;
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability;

/**
 * The results screen's map: a marker for each restaurant that the screen's search found, with the
 * search's progress and messages over it.
 */
public class MapSearchResultsFragment extends SupportMapFragment {
    private ProgressBar loadingView;
    private Toast toast;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        // The map's own view is created with the frame as its container and becomes the frame's
        // first child.
        frame.addView(super.onCreateView(inflater, frame, savedInstanceState));
        loadingView = new ProgressBar(inflater.getContext());
        loadingView.setVisibility(View.GONE);
        // Added after the map, so it draws on top at the center.
        frame.addView(loadingView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return frame;
    }

    /** Puts the restaurants of the screen's results on the map in place of the ones before. */
    public void pokeMapData() {
        // Outside a SearchResults activity there is no adapter, and the map is left unchanged.
        if (!(getActivity() instanceof SearchResults)) {
            return;
        }
        final SearchAdapter adapter = ((SearchResults) getActivity()).getAdapter();
        getMapAsync(map -> {
            // Clears everything on the map, so markers from the previous results never stay.
            map.clear();
            for (int i = 0; i < adapter.getCount(); i++) {
                // Every adapter item is cast to SearchAvailability; items without a restaurant get
                // no marker.
                RestaurantAvailability restaurant = ((SearchAvailability) adapter.getItem(i)).getRestaurant();
                if (restaurant != null) {
                    map.addMarker(new MarkerOptions()
                            .position(new LatLng(restaurant.getLatitude(), restaurant.getLongitude()))
                            .title(restaurant.getName()));
                }
            }
        });
    }

    public void showLoadingView() {
        // Null before onCreateView, so early calls are ignored.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void showNoResultsMessage(String message) {
        // No-results is reported as a long toast.
        showToast(message);
    }

    public void showToast(String message) {
        // Only the latest message stays on screen, because the previous toast is cancelled first.
        hideToast();
        toast = Toast.makeText(requireContext(), message, Toast.LENGTH_LONG);
        toast.show();
    }

    public void hideToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
