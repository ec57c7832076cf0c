/*
 * Binds the saved restaurants fragment layout: a CoordinatorLayout root, also exposed as
 * savedRoot, that holds a RecyclerView list, a ProgressBar and a SwipeRefreshLayout. inflate
 * creates the layout and calls bind, which looks up the three children by id and throws a
 * NullPointerException naming the first one it cannot find.
 */
package com.opentable.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.opentable.R;

public final class FragmentSavedRestaurantsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final RecyclerView favoritesList;

  @NonNull
  public final ProgressBar savedProgress;

  /**
   * Same object as rootView, exposed publicly, and bind assigns the cast root to both without a
   * lookup.
   */
  @NonNull
  public final CoordinatorLayout savedRoot;

  @NonNull
  public final SwipeRefreshLayout swiperefresh;

  private FragmentSavedRestaurantsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull RecyclerView favoritesList, @NonNull ProgressBar savedProgress,
      @NonNull CoordinatorLayout savedRoot, @NonNull SwipeRefreshLayout swiperefresh) {
    this.rootView = rootView;
    this.favoritesList = favoritesList;
    this.savedProgress = savedProgress;
    this.savedRoot = savedRoot;
    this.swiperefresh = swiperefresh;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSavedRestaurantsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching. The branch below attaches the view and needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_saved_restaurants, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSavedRestaurantsBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.favorites_list;
      RecyclerView favoritesList = ViewBindings.findChildViewById(rootView, id);
      if (favoritesList == null) {
        break missingId;
      }

      id = R.id.saved_progress;
      ProgressBar savedProgress = ViewBindings.findChildViewById(rootView, id);
      if (savedProgress == null) {
        break missingId;
      }

      // The root fills savedRoot, so it sits between lookups with no null check. findChildViewById
      // could not find it, since it only searches descendants.
      CoordinatorLayout savedRoot = (CoordinatorLayout) rootView;

      id = R.id.swiperefresh;
      SwipeRefreshLayout swiperefresh = ViewBindings.findChildViewById(rootView, id);
      if (swiperefresh == null) {
        break missingId;
      }

      // The root must be a CoordinatorLayout, and the earlier savedRoot cast throws
      // ClassCastException first if it is not.
      return new FragmentSavedRestaurantsBinding((CoordinatorLayout) rootView, favoritesList,
          savedProgress, savedRoot, swiperefresh);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
