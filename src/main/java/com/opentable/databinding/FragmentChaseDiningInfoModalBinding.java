/*
 * Holds typed references to the four required views of an info modal whose root is a LinearLayout.
 * inflate builds the layout and passes its root to bind. bind finds each view by id in a fixed
 * order and either builds the holder or throws, naming the first id it could not find. Because the
 * constructor is private, bind is the only way to get an instance.
 */
package com.opentable.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.opentable.R;

/**
 * Binds the Chase dining programme's info modal.
 */
public final class FragmentChaseDiningInfoModalBinding implements ViewBinding {
  /**
   * getRoot returns this view; bind casts the view it receives to LinearLayout, so a root of any
   * other type throws ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView accessSubTitleTwo;

  @NonNull
  public final TextView chaseDiningInfoModalDescription;

  @NonNull
  public final TextView chaseDiningNoThanks;

  @NonNull
  public final AppCompatButton chaseDiningVerifyButton;

  private FragmentChaseDiningInfoModalBinding(@NonNull LinearLayout rootView, @NonNull TextView accessSubTitleTwo, @NonNull TextView chaseDiningInfoModalDescription, @NonNull TextView chaseDiningNoThanks, @NonNull AppCompatButton chaseDiningVerifyButton) {
    this.rootView = rootView;
    this.accessSubTitleTwo = accessSubTitleTwo;
    this.chaseDiningInfoModalDescription = chaseDiningInfoModalDescription;
    this.chaseDiningNoThanks = chaseDiningNoThanks;
    this.chaseDiningVerifyButton = chaseDiningVerifyButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChaseDiningInfoModalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so that the root's layout parameters are resolved against it.
    // Attaching is done separately because inflating with attach set would return the parent
    // instead of this root. When attachToParent is true, parent must be non-null, because addView
    // is called on it.
    View root = inflater.inflate(R.layout.fragment_chase_dining_info_modal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChaseDiningInfoModalBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so a break leaves id holding the view that was missing,
    // and the first missing view in this order is the one reported.
    missingId: {
      id = R.id.access_sub_title_two;
      TextView accessSubTitleTwo = ViewBindings.findChildViewById(rootView, id);
      if (accessSubTitleTwo == null) {
        break missingId;
      }

      id = R.id.chase_dining_info_modal_description;
      TextView chaseDiningInfoModalDescription = ViewBindings.findChildViewById(rootView, id);
      if (chaseDiningInfoModalDescription == null) {
        break missingId;
      }

      id = R.id.chase_dining_no_thanks;
      TextView chaseDiningNoThanks = ViewBindings.findChildViewById(rootView, id);
      if (chaseDiningNoThanks == null) {
        break missingId;
      }

      id = R.id.chase_dining_verify_button;
      AppCompatButton chaseDiningVerifyButton = ViewBindings.findChildViewById(rootView, id);
      if (chaseDiningVerifyButton == null) {
        break missingId;
      }

      return new FragmentChaseDiningInfoModalBinding((LinearLayout) rootView, accessSubTitleTwo, chaseDiningInfoModalDescription, chaseDiningNoThanks, chaseDiningVerifyButton);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
