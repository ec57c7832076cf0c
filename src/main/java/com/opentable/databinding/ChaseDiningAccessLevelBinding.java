/*
 * Binds a Chase dining access-level layout whose root LinearLayout also serves as the accessLevel
 * field. It also binds nine child views: three ImageViews, five AppCompatTextViews and one
 * ConstraintLayout. The class offers only bind, so callers must pass a view that is already
 * inflated. Each child is found by id under that root, and the first one absent stops binding with
 * a NullPointerException that names its resource.
 */
package com.opentable.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.opentable.R;

public final class ChaseDiningAccessLevelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView, because bind assigns the cast root to both fields, which exposes the
   * root layout under this public name.
   */
  @NonNull
  public final LinearLayout accessLevel;

  @NonNull
  public final ImageView chaseDiningAccessIcon;

  @NonNull
  public final AppCompatTextView chaseDiningEligibilityText;

  @NonNull
  public final ConstraintLayout chaseEvents;

  @NonNull
  public final ImageView chaseEventsIcon;

  @NonNull
  public final AppCompatTextView chaseEventsText;

  @NonNull
  public final ImageView chaseStatementCreditAccessIcon;

  @NonNull
  public final AppCompatTextView chaseStatementCreditText;

  @NonNull
  public final AppCompatTextView exploreChaseEvents;

  @NonNull
  public final AppCompatTextView exploreParticipatingRestaurants;

  /**
   * Called only from bind, once all nine child lookups succeed.
   */
  private ChaseDiningAccessLevelBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout accessLevel, @NonNull ImageView chaseDiningAccessIcon,
      @NonNull AppCompatTextView chaseDiningEligibilityText,
      @NonNull ConstraintLayout chaseEvents, @NonNull ImageView chaseEventsIcon,
      @NonNull AppCompatTextView chaseEventsText,
      @NonNull ImageView chaseStatementCreditAccessIcon,
      @NonNull AppCompatTextView chaseStatementCreditText,
      @NonNull AppCompatTextView exploreChaseEvents,
      @NonNull AppCompatTextView exploreParticipatingRestaurants) {
    this.rootView = rootView;
    this.accessLevel = accessLevel;
    this.chaseDiningAccessIcon = chaseDiningAccessIcon;
    this.chaseDiningEligibilityText = chaseDiningEligibilityText;
    this.chaseEvents = chaseEvents;
    this.chaseEventsIcon = chaseEventsIcon;
    this.chaseEventsText = chaseEventsText;
    this.chaseStatementCreditAccessIcon = chaseStatementCreditAccessIcon;
    this.chaseStatementCreditText = chaseStatementCreditText;
    this.exploreChaseEvents = exploreChaseEvents;
    this.exploreParticipatingRestaurants = exploreParticipatingRestaurants;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Takes an already inflated view. The root must be a LinearLayout, or the cast at the start of
   * the block throws ClassCastException before any lookup runs.
   */
  @NonNull
  public static ChaseDiningAccessLevelBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      // The root itself is accessLevel, so it needs no id lookup or null check, and the cast fails
      // fast for a wrong root type.
      LinearLayout accessLevel = (LinearLayout) rootView;

      id = R.id.chase_dining_access_icon;
      ImageView chaseDiningAccessIcon = ViewBindings.findChildViewById(rootView, id);
      if (chaseDiningAccessIcon == null) {
        break missingId;
      }

      id = R.id.chase_dining_eligibility_text;
      AppCompatTextView chaseDiningEligibilityText = ViewBindings.findChildViewById(rootView, id);
      if (chaseDiningEligibilityText == null) {
        break missingId;
      }

      // chaseEvents is found by id, but the icon and text that follow are looked up from the root,
      // not from inside chaseEvents, so they only need to exist somewhere under the root.
      id = R.id.chase_events;
      ConstraintLayout chaseEvents = ViewBindings.findChildViewById(rootView, id);
      if (chaseEvents == null) {
        break missingId;
      }

      id = R.id.chase_events_icon;
      ImageView chaseEventsIcon = ViewBindings.findChildViewById(rootView, id);
      if (chaseEventsIcon == null) {
        break missingId;
      }

      id = R.id.chase_events_text;
      AppCompatTextView chaseEventsText = ViewBindings.findChildViewById(rootView, id);
      if (chaseEventsText == null) {
        break missingId;
      }

      id = R.id.chase_statement_credit_access_icon;
      ImageView chaseStatementCreditAccessIcon = ViewBindings.findChildViewById(rootView, id);
      if (chaseStatementCreditAccessIcon == null) {
        break missingId;
      }

      id = R.id.chase_statement_credit_text;
      AppCompatTextView chaseStatementCreditText = ViewBindings.findChildViewById(rootView, id);
      if (chaseStatementCreditText == null) {
        break missingId;
      }

      // Lookups stop at the first null, so if both explore views are absent the exception names
      // explore_chase_events.
      id = R.id.explore_chase_events;
      AppCompatTextView exploreChaseEvents = ViewBindings.findChildViewById(rootView, id);
      if (exploreChaseEvents == null) {
        break missingId;
      }

      id = R.id.explore_participating_restaurants;
      AppCompatTextView exploreParticipatingRestaurants = ViewBindings.findChildViewById(rootView, id);
      if (exploreParticipatingRestaurants == null) {
        break missingId;
      }

      return new ChaseDiningAccessLevelBinding((LinearLayout) rootView, accessLevel,
          chaseDiningAccessIcon, chaseDiningEligibilityText, chaseEvents, chaseEventsIcon,
          chaseEventsText, chaseStatementCreditAccessIcon, chaseStatementCreditText,
          exploreChaseEvents, exploreParticipatingRestaurants);
    }
    // Reached only through a break, when id holds the first unresolved id. getResourceName turns
    // it into a package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
