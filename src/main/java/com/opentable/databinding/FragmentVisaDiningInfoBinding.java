/*
 * Holds typed references to the four views of an info layout with a LinearLayout root: two text
 * views, an image and a button. inflate builds the view tree and passes its root to bind, which
 * looks each id up under that root and returns the holder only if all four are present. If one is
 * missing, binding stops with a NullPointerException naming that view's resource.
 */
package com.opentable.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.opentable.R;

/**
 * Binds the Visa dining programme's info modal.
 */
public final class FragmentVisaDiningInfoBinding implements ViewBinding {
  /**
   * bind fills this field by casting the root it is given, so the root must be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView visaDiningInfoAccessLevel;

  /**
   * An ImageView rather than a button type; it is bound like the other views, and any click
   * handling is set elsewhere on this field.
   */
  @NonNull
  public final ImageView visaDiningInfoCloseButton;

  @NonNull
  public final TextView visaDiningInfoText;

  @NonNull
  public final AppCompatButton visaDiningInfoVerifyButton;

  private FragmentVisaDiningInfoBinding(@NonNull LinearLayout rootView, @NonNull TextView visaDiningInfoAccessLevel, @NonNull ImageView visaDiningInfoCloseButton, @NonNull TextView visaDiningInfoText, @NonNull AppCompatButton visaDiningInfoVerifyButton) {
    this.rootView = rootView;
    this.visaDiningInfoAccessLevel = visaDiningInfoAccessLevel;
    this.visaDiningInfoCloseButton = visaDiningInfoCloseButton;
    this.visaDiningInfoText = visaDiningInfoText;
    this.visaDiningInfoVerifyButton = visaDiningInfoVerifyButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVisaDiningInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching by hand after inflating with attach off means bind always receives the layout's
    // own root, never the parent.
    View root = inflater.inflate(R.layout.fragment_visa_dining_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVisaDiningInfoBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in field order; a null from any of them jumps past the return, and id names
    // the one that failed.
    missingId: {
      id = R.id.visa_dining_info_access_level;
      TextView visaDiningInfoAccessLevel = ViewBindings.findChildViewById(rootView, id);
      if (visaDiningInfoAccessLevel == null) {
        break missingId;
      }

      id = R.id.visa_dining_info_close_button;
      ImageView visaDiningInfoCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (visaDiningInfoCloseButton == null) {
        break missingId;
      }

      id = R.id.visa_dining_info_text;
      TextView visaDiningInfoText = ViewBindings.findChildViewById(rootView, id);
      if (visaDiningInfoText == null) {
        break missingId;
      }

      id = R.id.visa_dining_info_verify_button;
      AppCompatButton visaDiningInfoVerifyButton = ViewBindings.findChildViewById(rootView, id);
      if (visaDiningInfoVerifyButton == null) {
        break missingId;
      }

      // Reached only when all four lookups have found a view.
      return new FragmentVisaDiningInfoBinding((LinearLayout) rootView, visaDiningInfoAccessLevel, visaDiningInfoCloseButton, visaDiningInfoText, visaDiningInfoVerifyButton);
    }
    // The id becomes a readable resource name so the exception shows which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
