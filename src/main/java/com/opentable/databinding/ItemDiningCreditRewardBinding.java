/*
 * Holds typed references to the four views of one reward row with a ConstraintLayout root: a
 * header, an image, a points text and a redeem link. inflate creates the row and hands its root to
 * bind, which resolves each id under that root. bind returns the holder only if all four are
 * found; otherwise it throws for the first one missing.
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
 * Binds one dining credit row of the rewards hub.
 */
public final class ItemDiningCreditRewardBinding implements ViewBinding {
  /**
   * bind casts the view it is given to ConstraintLayout before storing it here.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView diningCreditHeader;

  @NonNull
  public final ImageView diningCreditImage;

  @NonNull
  public final TextView diningPointsAway;

  @NonNull
  public final TextView diningRedeemLink;

  private ItemDiningCreditRewardBinding(@NonNull ConstraintLayout rootView, @NonNull TextView diningCreditHeader, @NonNull ImageView diningCreditImage, @NonNull TextView diningPointsAway, @NonNull TextView diningRedeemLink) {
    this.rootView = rootView;
    this.diningCreditHeader = diningCreditHeader;
    this.diningCreditImage = diningCreditImage;
    this.diningPointsAway = diningPointsAway;
    this.diningRedeemLink = diningRedeemLink;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDiningCreditRewardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach off makes bind receive this row's root rather than the parent, which
    // is added to separately when attachToParent is true.
    View root = inflater.inflate(R.layout.item_dining_credit_reward, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDiningCreditRewardBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order; any null leaves the block with id naming that view.
    missingId: {
      id = R.id.dining_credit_header;
      TextView diningCreditHeader = ViewBindings.findChildViewById(rootView, id);
      if (diningCreditHeader == null) {
        break missingId;
      }

      id = R.id.dining_credit_image;
      ImageView diningCreditImage = ViewBindings.findChildViewById(rootView, id);
      if (diningCreditImage == null) {
        break missingId;
      }

      id = R.id.dining_points_away;
      TextView diningPointsAway = ViewBindings.findChildViewById(rootView, id);
      if (diningPointsAway == null) {
        break missingId;
      }

      id = R.id.dining_redeem_link;
      TextView diningRedeemLink = ViewBindings.findChildViewById(rootView, id);
      if (diningRedeemLink == null) {
        break missingId;
      }

      // Reached only when every lookup has returned a view.
      return new ItemDiningCreditRewardBinding((ConstraintLayout) rootView, diningCreditHeader, diningCreditImage, diningPointsAway, diningRedeemLink);
    }
    // Turns the failing id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
