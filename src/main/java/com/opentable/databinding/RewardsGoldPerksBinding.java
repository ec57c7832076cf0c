/*
 * Maps the gold perks section, a LinearLayout holding twelve child views, onto typed fields: eight
 * TextViews and four ImageViews. There is no inflate method, so the section's view must already
 * exist, and bind alone turns it into an instance. bind looks up each id in turn and throws on the
 * first one missing, so a built instance never holds a null field. getRoot gives back the same
 * LinearLayout that was passed to bind.
 */
package com.opentable.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.opentable.R;

/**
 * Binds the gold perks section of the rewards hub (included in its screen as gold_perks_section).
 */
public final class RewardsGoldPerksBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Three perks each take a header, a description and an image: exclusive tables, priority notify
   * and the dining credit. The section also has its own header and description, plus one more
   * icon.
   */
  @NonNull
  public final TextView exclusiveTablesDescription;

  @NonNull
  public final TextView exclusiveTablesHeader;

  @NonNull
  public final ImageView exclusiveTablesImage;

  @NonNull
  public final TextView priorityNotifyDescription;

  @NonNull
  public final TextView priorityNotifyHeader;

  @NonNull
  public final ImageView priorityNotifyImage;

  @NonNull
  public final TextView rewardsGoldPerksDescription;

  @NonNull
  public final TextView rewardsGoldPerksHeader;

  @NonNull
  public final TextView uberDiningCreditDescription;

  @NonNull
  public final TextView uberDiningCreditHeader;

  @NonNull
  public final ImageView uberDiningCreditImage;

  @NonNull
  public final ImageView uberOneIcon;

  /**
   * Only bind calls this constructor, after every lookup has found its view, so none of the
   * arguments is null.
   */
  private RewardsGoldPerksBinding(@NonNull LinearLayout rootView, @NonNull TextView exclusiveTablesDescription, @NonNull TextView exclusiveTablesHeader, @NonNull ImageView exclusiveTablesImage, @NonNull TextView priorityNotifyDescription, @NonNull TextView priorityNotifyHeader, @NonNull ImageView priorityNotifyImage, @NonNull TextView rewardsGoldPerksDescription, @NonNull TextView rewardsGoldPerksHeader, @NonNull TextView uberDiningCreditDescription, @NonNull TextView uberDiningCreditHeader, @NonNull ImageView uberDiningCreditImage, @NonNull ImageView uberOneIcon) {
    this.rootView = rootView;
    this.exclusiveTablesDescription = exclusiveTablesDescription;
    this.exclusiveTablesHeader = exclusiveTablesHeader;
    this.exclusiveTablesImage = exclusiveTablesImage;
    this.priorityNotifyDescription = priorityNotifyDescription;
    this.priorityNotifyHeader = priorityNotifyHeader;
    this.priorityNotifyImage = priorityNotifyImage;
    this.rewardsGoldPerksDescription = rewardsGoldPerksDescription;
    this.rewardsGoldPerksHeader = rewardsGoldPerksHeader;
    this.uberDiningCreditDescription = uberDiningCreditDescription;
    this.uberDiningCreditHeader = uberDiningCreditHeader;
    this.uberDiningCreditImage = uberDiningCreditImage;
    this.uberOneIcon = uberOneIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * rootView is the section's root itself, not a parent of it: ids are looked up among its
   * descendants, and the view itself is cast to LinearLayout.
   */
  @NonNull
  public static RewardsGoldPerksBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in alphabetical order of id and stop at the first miss, so when several views
    // are absent only the first of them in that order is named; for example, a section missing
    // both exclusive_tables_image and priority_notify_header reports exclusive_tables_image.
    missingId: {
      id = R.id.exclusive_tables_description;
      TextView exclusiveTablesDescription = ViewBindings.findChildViewById(rootView, id);
      if (exclusiveTablesDescription == null) {
        break missingId;
      }

      id = R.id.exclusive_tables_header;
      TextView exclusiveTablesHeader = ViewBindings.findChildViewById(rootView, id);
      if (exclusiveTablesHeader == null) {
        break missingId;
      }

      id = R.id.exclusive_tables_image;
      ImageView exclusiveTablesImage = ViewBindings.findChildViewById(rootView, id);
      if (exclusiveTablesImage == null) {
        break missingId;
      }

      id = R.id.priority_notify_description;
      TextView priorityNotifyDescription = ViewBindings.findChildViewById(rootView, id);
      if (priorityNotifyDescription == null) {
        break missingId;
      }

      id = R.id.priority_notify_header;
      TextView priorityNotifyHeader = ViewBindings.findChildViewById(rootView, id);
      if (priorityNotifyHeader == null) {
        break missingId;
      }

      id = R.id.priority_notify_image;
      ImageView priorityNotifyImage = ViewBindings.findChildViewById(rootView, id);
      if (priorityNotifyImage == null) {
        break missingId;
      }

      id = R.id.rewards_gold_perks_description;
      TextView rewardsGoldPerksDescription = ViewBindings.findChildViewById(rootView, id);
      if (rewardsGoldPerksDescription == null) {
        break missingId;
      }

      id = R.id.rewards_gold_perks_header;
      TextView rewardsGoldPerksHeader = ViewBindings.findChildViewById(rootView, id);
      if (rewardsGoldPerksHeader == null) {
        break missingId;
      }

      id = R.id.uber_dining_credit_description;
      TextView uberDiningCreditDescription = ViewBindings.findChildViewById(rootView, id);
      if (uberDiningCreditDescription == null) {
        break missingId;
      }

      id = R.id.uber_dining_credit_header;
      TextView uberDiningCreditHeader = ViewBindings.findChildViewById(rootView, id);
      if (uberDiningCreditHeader == null) {
        break missingId;
      }

      id = R.id.uber_dining_credit_image;
      ImageView uberDiningCreditImage = ViewBindings.findChildViewById(rootView, id);
      if (uberDiningCreditImage == null) {
        break missingId;
      }

      id = R.id.uber_one_icon;
      ImageView uberOneIcon = ViewBindings.findChildViewById(rootView, id);
      if (uberOneIcon == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here even when all twelve
      // views were found.
      return new RewardsGoldPerksBinding((LinearLayout) rootView, exclusiveTablesDescription, exclusiveTablesHeader, exclusiveTablesImage, priorityNotifyDescription, priorityNotifyHeader, priorityNotifyImage, rewardsGoldPerksDescription, rewardsGoldPerksHeader, uberDiningCreditDescription, uberDiningCreditHeader, uberDiningCreditImage, uberOneIcon);
    }
    // id still holds the failed lookup's id, and getResourceName turns it into the readable
    // resource name in the message; NullPointerException is unchecked, so callers need no try
    // block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
