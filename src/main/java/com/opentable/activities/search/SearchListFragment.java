package com.opentable.activities.search;

import android.widget.Toast;

import androidx.fragment.app.ListFragment;

/**
 * The list of search results: shows loading, a short message over the list, or an error in the
 * list's place.
 */
public class SearchListFragment extends ListFragment {
    private Toast toast;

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
    public void showErrorView(String message, int icon) {
        setEmptyText(message);
        setListShown(true);
    }
}
