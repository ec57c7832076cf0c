/*
 * Binds a layout whose root is itself a single CheckedTextView, exposed both as the root and as
 * text1. inflate creates it, and bind wraps it without any id lookups.
 */
package com.opentable.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.opentable.R;

public final class FeatureToggleSpinnerTextViewBinding implements ViewBinding {
  @NonNull
  private final CheckedTextView rootView;

  @NonNull
  public final CheckedTextView text1;

  private FeatureToggleSpinnerTextViewBinding(@NonNull CheckedTextView rootView,
      @NonNull CheckedTextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public CheckedTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static FeatureToggleSpinnerTextViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.feature_toggle_spinner_text_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeatureToggleSpinnerTextViewBinding bind(@NonNull View rootView) {
    // With no child lookups, a null root is the only failure checked here, and it is reported with
    // the parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // text1 and rootView are the same object, and both casts throw ClassCastException if the root
    // is not a CheckedTextView.
    CheckedTextView text1 = (CheckedTextView)rootView;

    return new FeatureToggleSpinnerTextViewBinding((CheckedTextView) rootView, text1);
  }
}
