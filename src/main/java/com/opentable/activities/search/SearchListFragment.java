package com.opentable.activities.search;

import android.graphics.drawable.Drawable;
import android.widget.AbsListView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import com.opentable.activities.restaurant.RestaurantProfileActivity;
import com.opentable.dataservices.mobilerest.adapter.SearchAdapter;
import com.opentable.dataservices.mobilerest.model.SearchAvailability;

/**
 * The list of search results: shows loading, a short message over the list, or an error in the
 * list's place. On the older results screen (SearchResults) it lists that screen's results: a tap
 * opens the restaurant's profile and scrolling to the end loads the next page.
 */
public class SearchListFragment extends ListFragment {
    private Toast toast;

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() instanceof SearchResults && getListAdapter() == null) {
            final SearchResults screen = (SearchResults) getActivity();
            final SearchAdapter adapter = screen.getAdapter();
            setListAdapter(adapter);
            getListView().setOnItemClickListener((parent, view, position, id) -> {
                SearchAvailability result = (SearchAvailability) adapter.getItem(position);
                if (result != null && result.getRestaurant() != null) {
                    startActivity(RestaurantProfileActivity.startWithInitialAvailability(requireContext(), result.getRestaurant()));
                }
            });
            getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int first, int visible, int total) {
                    if (total > 0 && first + visible >= total && !screen.isSearchInProgress() && adapter.hasMoreResults()) {
                        screen.loadNextPage();
                    }
                }
            });
        }
    }

    public void showLoadingView() {
        setListShown(false);
    }

    public void hideLoadingView() {
        setListShown(true);
    }

    public void showToast(String message) {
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

    /**
     * Shows the message where the results would be; the list stays empty.
     */
    public void showErrorView(CharSequence message, Drawable icon) {
        setEmptyText(message);
        setListShown(true);
    }
}
