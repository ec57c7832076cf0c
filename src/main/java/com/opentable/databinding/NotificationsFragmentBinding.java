/*
 * Gives typed access to a layout holding a RecyclerView and a SwipeRefreshLayout under a
 * CoordinatorLayout root. inflate builds the tree and calls bind. bind checks the two required
 * children and then builds the binding, reusing the root for a third field.
 */
package com.opentable.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.opentable.R;

public final class NotificationsFragmentBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final RecyclerView activitiesRecyclerView;

  @NonNull
  public final SwipeRefreshLayout activitiesSwiperefresh;

  /**
   * Same object as the root view, exposed as a public field as well as through getRoot.
   */
  @NonNull
  public final CoordinatorLayout notificationsRoot;

  private NotificationsFragmentBinding(@NonNull CoordinatorLayout rootView,
      @NonNull RecyclerView activitiesRecyclerView,
      @NonNull SwipeRefreshLayout activitiesSwiperefresh,
      @NonNull CoordinatorLayout notificationsRoot) {
    this.rootView = rootView;
    this.activitiesRecyclerView = activitiesRecyclerView;
    this.activitiesSwiperefresh = activitiesSwiperefresh;
    this.notificationsRoot = notificationsRoot;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always deferred to addView so that bind receives the new root, not the parent.
    View root = inflater.inflate(R.layout.notifications_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationsFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.activities_recycler_view;
      RecyclerView activitiesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (activitiesRecyclerView == null) {
        break missingId;
      }

      // Checked second, so when both children are missing the reported id is the recycler view's.
      id = R.id.activities_swiperefresh;
      SwipeRefreshLayout activitiesSwiperefresh = ViewBindings.findChildViewById(rootView, id);
      if (activitiesSwiperefresh == null) {
        break missingId;
      }

      // No lookup is needed because the root is reused; this field can never be missing, and only
      // its type is assumed by the cast.
      CoordinatorLayout notificationsRoot = (CoordinatorLayout) rootView;

      return new NotificationsFragmentBinding((CoordinatorLayout) rootView,
          activitiesRecyclerView, activitiesSwiperefresh, notificationsRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
