/*
 * Binds a section with a description, a chef text, a title of the app's own TextViewWithIcon type
 * and a RecyclerView. inflate builds the tree and calls bind. bind checks each of the four
 * children in turn and creates the binding only when all are present; otherwise it throws naming
 * the first missing id.
 */
package com.opentable.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.opentable.R;
import com.opentable.ui.view.TextViewWithIcon;

public final class RestProfileWhyPremiumBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView premiumDetailsAwardChef;

  @NonNull
  public final RecyclerView premiumDetailsAwardRecyclerview;

  /**
   * Typed as the app's own view class, so the layout must use that class at this id.
   */
  @NonNull
  public final TextViewWithIcon premiumDetailsAwardTitle;

  @NonNull
  public final TextView premiumDetailsDescription;

  private RestProfileWhyPremiumBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView premiumDetailsAwardChef,
      @NonNull RecyclerView premiumDetailsAwardRecyclerview,
      @NonNull TextViewWithIcon premiumDetailsAwardTitle,
      @NonNull TextView premiumDetailsDescription) {
    this.rootView = rootView;
    this.premiumDetailsAwardChef = premiumDetailsAwardChef;
    this.premiumDetailsAwardRecyclerview = premiumDetailsAwardRecyclerview;
    this.premiumDetailsAwardTitle = premiumDetailsAwardTitle;
    this.premiumDetailsDescription = premiumDetailsDescription;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RestProfileWhyPremiumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView so the returned binding wraps this layout's root rather than
    // the parent.
    View root = inflater.inflate(R.layout.rest_profile_why_premium, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RestProfileWhyPremiumBinding bind(@NonNull View rootView) {
    // Holds the id being searched so the message after the block names the failing view.
    int id;
    missingId: {
      id = R.id.premium_details_award_chef;
      TextView premiumDetailsAwardChef = ViewBindings.findChildViewById(rootView, id);
      if (premiumDetailsAwardChef == null) {
        break missingId;
      }

      id = R.id.premium_details_award_recyclerview;
      RecyclerView premiumDetailsAwardRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (premiumDetailsAwardRecyclerview == null) {
        break missingId;
      }

      id = R.id.premium_details_award_title;
      // findChildViewById is generic, so the result is cast on assignment; a view of another class
      // at this id throws ClassCastException rather than the missing-view error.
      TextViewWithIcon premiumDetailsAwardTitle = ViewBindings.findChildViewById(rootView, id);
      if (premiumDetailsAwardTitle == null) {
        break missingId;
      }

      id = R.id.premium_details_description;
      TextView premiumDetailsDescription = ViewBindings.findChildViewById(rootView, id);
      if (premiumDetailsDescription == null) {
        break missingId;
      }

      // Reached only after all four lookups succeed; the root must be a ConstraintLayout or the
      // cast fails.
      return new RestProfileWhyPremiumBinding((ConstraintLayout) rootView,
          premiumDetailsAwardChef, premiumDetailsAwardRecyclerview, premiumDetailsAwardTitle,
          premiumDetailsDescription);
    }
    // Example: without the recycler view, the chef text passes and the message ends with
    // "<package>:id/premium_details_award_recyclerview".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
