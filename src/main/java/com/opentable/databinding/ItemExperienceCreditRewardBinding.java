/*
 * Connects one row layout to typed fields: a credit header, an image, a points-away text and a
 * redeem link under a ConstraintLayout root. inflate builds the row from the layout and hands it
 * to bind. bind finds each child by id and throws at once if any is absent, so every public field
 * is non-null once an instance exists.
 */
package com.opentable.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.opentable.R;

/**
 * Binds one experience credit row of the rewards hub.
 */
public final class ItemExperienceCreditRewardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView experiencesCreditHeader;

  @NonNull
  public final ImageView experiencesCreditImage;

  @NonNull
  public final TextView experiencesPointsAway;

  @NonNull
  public final TextView experiencesRedeemLink;

  private ItemExperienceCreditRewardBinding(@NonNull ConstraintLayout rootView, @NonNull TextView experiencesCreditHeader, @NonNull ImageView experiencesCreditImage, @NonNull TextView experiencesPointsAway, @NonNull TextView experiencesRedeemLink) {
    this.rootView = rootView;
    this.experiencesCreditHeader = experiencesCreditHeader;
    this.experiencesCreditImage = experiencesCreditImage;
    this.experiencesPointsAway = experiencesPointsAway;
    this.experiencesRedeemLink = experiencesRedeemLink;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemExperienceCreditRewardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated unattached and added by hand afterwards, so here parent only
    // lends layout parameters; when attachToParent is true, parent must not be null or addView
    // throws.
    View root = inflater.inflate(R.layout.item_experience_credit_reward, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemExperienceCreditRewardBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so after a break out of this block id names the
    // first view not found, in the order header, image, points-away, redeem link.
    missingId: {
      id = R.id.experiences_credit_header;
      TextView experiencesCreditHeader = ViewBindings.findChildViewById(rootView, id);
      if (experiencesCreditHeader == null) {
        break missingId;
      }

      id = R.id.experiences_credit_image;
      ImageView experiencesCreditImage = ViewBindings.findChildViewById(rootView, id);
      if (experiencesCreditImage == null) {
        break missingId;
      }

      id = R.id.experiences_points_away;
      TextView experiencesPointsAway = ViewBindings.findChildViewById(rootView, id);
      if (experiencesPointsAway == null) {
        break missingId;
      }

      id = R.id.experiences_redeem_link;
      TextView experiencesRedeemLink = ViewBindings.findChildViewById(rootView, id);
      if (experiencesRedeemLink == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other root view fails this cast with a
      // ClassCastException.
      return new ItemExperienceCreditRewardBinding((ConstraintLayout) rootView, experiencesCreditHeader, experiencesCreditImage, experiencesPointsAway, experiencesRedeemLink);
    }
    // getResourceName turns the int id into its full name, so a row lacking
    // experiences_points_away reports that name rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
