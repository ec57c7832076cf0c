/*
 * Holds typed references to the four views of one reward row with a ConstraintLayout root: a
 * header, an image, a points text and a redeem link. inflate builds the row and passes it to bind.
 * bind finds each view by id and returns the holder, or throws, naming the first id not found.
 * Callers fill the row through the public fields.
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
 * Binds one gift card row of the rewards hub.
 */
public final class ItemAmazonGiftCardRewardBinding implements ViewBinding {
  /**
   * Set by bind through a cast, so the row's root must be a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView amazonGiftCardHeader;

  @NonNull
  public final ImageView amazonGiftCardImage;

  @NonNull
  public final TextView amazonPointsAway;

  @NonNull
  public final TextView amazonRedeemLink;

  private ItemAmazonGiftCardRewardBinding(@NonNull ConstraintLayout rootView, @NonNull TextView amazonGiftCardHeader, @NonNull ImageView amazonGiftCardImage, @NonNull TextView amazonPointsAway, @NonNull TextView amazonRedeemLink) {
    this.rootView = rootView;
    this.amazonGiftCardHeader = amazonGiftCardHeader;
    this.amazonGiftCardImage = amazonGiftCardImage;
    this.amazonPointsAway = amazonPointsAway;
    this.amazonRedeemLink = amazonRedeemLink;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAmazonGiftCardRewardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given for layout parameters only; adding the row is a separate step, so bind
    // receives the row itself. A null parent together with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.item_amazon_gift_card_reward, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAmazonGiftCardRewardBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out with id still set to that view, which skips the constructor and
    // leads to the throw below.
    missingId: {
      id = R.id.amazon_gift_card_header;
      TextView amazonGiftCardHeader = ViewBindings.findChildViewById(rootView, id);
      if (amazonGiftCardHeader == null) {
        break missingId;
      }

      id = R.id.amazon_gift_card_image;
      ImageView amazonGiftCardImage = ViewBindings.findChildViewById(rootView, id);
      if (amazonGiftCardImage == null) {
        break missingId;
      }

      id = R.id.amazon_points_away;
      TextView amazonPointsAway = ViewBindings.findChildViewById(rootView, id);
      if (amazonPointsAway == null) {
        break missingId;
      }

      id = R.id.amazon_redeem_link;
      TextView amazonRedeemLink = ViewBindings.findChildViewById(rootView, id);
      if (amazonRedeemLink == null) {
        break missingId;
      }

      // Reached only after all four views have been found.
      return new ItemAmazonGiftCardRewardBinding((ConstraintLayout) rootView, amazonGiftCardHeader, amazonGiftCardImage, amazonPointsAway, amazonRedeemLink);
    }
    // The missing id is reported by its resource name, not its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
