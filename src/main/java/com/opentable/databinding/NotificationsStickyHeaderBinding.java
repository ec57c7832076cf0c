/*
 * Binds a layout whose root is itself a single TextView, so the binding's only field and its root
 * are the same object. inflate creates the view and bind casts it without any child lookups.
 */
package com.opentable.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.opentable.R;

public final class NotificationsStickyHeaderBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * Same TextView as rootView.
   */
  @NonNull
  public final TextView stickyHeaderText;

  private NotificationsStickyHeaderBinding(@NonNull TextView rootView,
      @NonNull TextView stickyHeaderText) {
    this.rootView = rootView;
    this.stickyHeaderText = stickyHeaderText;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationsStickyHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.notifications_sticky_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationsStickyHeaderBinding bind(@NonNull View rootView) {
    // Explicit check, because no child lookup runs here that would fail on a null root, and
    // casting null would otherwise create a binding with null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a TextView.
    TextView stickyHeaderText = (TextView) rootView;

    return new NotificationsStickyHeaderBinding((TextView) rootView, stickyHeaderText);
  }
}
