/*
 * Binds one row layout with a date, a title and three image views, each held as a typed field.
 * inflate creates the row and passes it to bind, which looks up all five children before calling
 * the private constructor. A row missing any of them makes bind throw instead of returning a
 * partly filled binding.
 */
package com.opentable.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.opentable.R;

/**
 * Every field is final and set once in the constructor, so a binding refers to the same views for
 * its whole life.
 */
public final class NotificationsItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView activityDate;

  @NonNull
  public final AppCompatImageView activityIcon;

  /**
   * Separate from activityIcon; both image views must exist in the layout even if one stays hidden
   * at run time.
   */
  @NonNull
  public final AppCompatImageView activitySuccessIcon;

  @NonNull
  public final AppCompatTextView activityTitle;

  /**
   * Last child looked up, so it is reported only when all four earlier lookups succeed.
   */
  @NonNull
  public final AppCompatImageView activityUnread;

  private NotificationsItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView activityDate, @NonNull AppCompatImageView activityIcon,
      @NonNull AppCompatImageView activitySuccessIcon, @NonNull AppCompatTextView activityTitle,
      @NonNull AppCompatImageView activityUnread) {
    this.rootView = rootView;
    this.activityDate = activityDate;
    this.activityIcon = activityIcon;
    this.activitySuccessIcon = activitySuccessIcon;
    this.activityTitle = activityTitle;
    this.activityUnread = activityUnread;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false, parent only shapes the layout params of the row, which suits
    // callers that add rows to a container themselves.
    View root = inflater.inflate(R.layout.notifications_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationsItemBinding bind(@NonNull View rootView) {
    // Keeps the id of the current lookup so the error after the block can name the view that
    // failed.
    int id;
    missingId: {
      id = R.id.activity_date;
      AppCompatTextView activityDate = ViewBindings.findChildViewById(rootView, id);
      if (activityDate == null) {
        break missingId;
      }

      id = R.id.activity_icon;
      AppCompatImageView activityIcon = ViewBindings.findChildViewById(rootView, id);
      if (activityIcon == null) {
        break missingId;
      }

      id = R.id.activity_success_icon;
      AppCompatImageView activitySuccessIcon = ViewBindings.findChildViewById(rootView, id);
      if (activitySuccessIcon == null) {
        break missingId;
      }

      id = R.id.activity_title;
      AppCompatTextView activityTitle = ViewBindings.findChildViewById(rootView, id);
      if (activityTitle == null) {
        break missingId;
      }

      id = R.id.activity_unread;
      AppCompatImageView activityUnread = ViewBindings.findChildViewById(rootView, id);
      if (activityUnread == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other root type throws ClassCastException here.
      return new NotificationsItemBinding((ConstraintLayout) rootView, activityDate, activityIcon,
          activitySuccessIcon, activityTitle, activityUnread);
    }
    // Example: a layout without the unread image yields "Missing required view with ID:
    // <package>:id/activity_unread".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
