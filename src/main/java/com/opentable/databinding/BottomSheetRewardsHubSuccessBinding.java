/*
 * Binds the rewards hub success bottom sheet, whose LinearLayout root holds a continue button and
 * a welcome username text view. inflate delegates to bind, which resolves both by id or throws
 * naming the first one missing.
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

public final class BottomSheetRewardsHubSuccessBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton continueBtn;

  @NonNull
  public final TextView welcomeUsername;

  private BottomSheetRewardsHubSuccessBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton continueBtn, @NonNull TextView welcomeUsername) {
    this.rootView = rootView;
    this.continueBtn = continueBtn;
    this.welcomeUsername = welcomeUsername;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetRewardsHubSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the parent only supplies layout params. The branch below
    // attaches the view and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.bottom_sheet_rewards_hub_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetRewardsHubSuccessBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    // Lookup order is continue_btn then welcome_username. If both are missing, only continue_btn
    // is named in the exception.
    missingId: {
      id = R.id.continue_btn;
      AppCompatButton continueBtn = ViewBindings.findChildViewById(rootView, id);
      if (continueBtn == null) {
        break missingId;
      }

      id = R.id.welcome_username;
      TextView welcomeUsername = ViewBindings.findChildViewById(rootView, id);
      if (welcomeUsername == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException unless the layout's root is a LinearLayout.
      return new BottomSheetRewardsHubSuccessBinding((LinearLayout) rootView, continueBtn,
          welcomeUsername);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
