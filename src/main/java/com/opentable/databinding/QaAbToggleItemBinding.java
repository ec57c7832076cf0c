/*
 * Binds one row consisting of a spinner and a title text inside a LinearLayout root. Both inflate
 * overloads end in bind, which checks the two children, reuses the root as the third field, and
 * throws on the first missing id.
 */
package com.opentable.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.opentable.R;

public final class QaAbToggleItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Spinner abSpinner;

  @NonNull
  public final TextView abTitleText;

  /**
   * The same LinearLayout as rootView, reachable by name without a lookup.
   */
  @NonNull
  public final LinearLayout toggleItem;

  private QaAbToggleItemBinding(@NonNull LinearLayout rootView, @NonNull Spinner abSpinner,
      @NonNull TextView abTitleText, @NonNull LinearLayout toggleItem) {
    this.rootView = rootView;
    this.abSpinner = abSpinner;
    this.abTitleText = abTitleText;
    this.toggleItem = toggleItem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Uses a null parent and no attaching, so the row gets no parent-specific layout params; use the
   * three-argument form when those matter.
   */
  @NonNull
  public static QaAbToggleItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QaAbToggleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always done by addView below, so that bind gets the row's root and not the
    // parent.
    View root = inflater.inflate(R.layout.qa_ab_toggle_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QaAbToggleItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ab_spinner;
      Spinner abSpinner = ViewBindings.findChildViewById(rootView, id);
      if (abSpinner == null) {
        break missingId;
      }

      id = R.id.ab_title_text;
      TextView abTitleText = ViewBindings.findChildViewById(rootView, id);
      if (abTitleText == null) {
        break missingId;
      }

      // Taken from the root itself, so it cannot be missing; only the LinearLayout cast can fail.
      LinearLayout toggleItem = (LinearLayout) rootView;

      return new QaAbToggleItemBinding((LinearLayout) rootView, abSpinner, abTitleText, toggleItem);
    }
    // Example: without the spinner the message ends with "<package>:id/ab_spinner", since that
    // lookup runs first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
