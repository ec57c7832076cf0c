/*
 * Maps a LinearLayout holding five child views onto typed fields. There are three TextViews, two
 * explore links and an eligibility text, plus two check images, one beside each explore row. Only
 * bind builds an instance, from a view that already exists; it looks up each id in order and
 * throws on the first missing one, so every field is non-null afterwards.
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
 * Binds the Visa rows of the dining benefits screen (included in it as visa_dining_access_level).
 */
public final class VisaDiningAccessLevelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView exploreVisaDining;

  @NonNull
  public final TextView exploreVisaEvents;

  @NonNull
  public final ImageView visaDiningCheck;

  @NonNull
  public final TextView visaDiningEligibilityText;

  @NonNull
  public final ImageView visaEventsCheck;

  private VisaDiningAccessLevelBinding(@NonNull LinearLayout rootView, @NonNull TextView exploreVisaDining, @NonNull TextView exploreVisaEvents, @NonNull ImageView visaDiningCheck, @NonNull TextView visaDiningEligibilityText, @NonNull ImageView visaEventsCheck) {
    this.rootView = rootView;
    this.exploreVisaDining = exploreVisaDining;
    this.exploreVisaEvents = exploreVisaEvents;
    this.visaDiningCheck = visaDiningCheck;
    this.visaDiningEligibilityText = visaDiningEligibilityText;
    this.visaEventsCheck = visaEventsCheck;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Lookups follow field order: both explore links first, then the dining check, the eligibility
   * text and the events check; the first id not found ends the block and is the only one named in
   * the exception.
   */
  @NonNull
  public static VisaDiningAccessLevelBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.explore_visa_dining;
      TextView exploreVisaDining = ViewBindings.findChildViewById(rootView, id);
      if (exploreVisaDining == null) {
        break missingId;
      }

      id = R.id.explore_visa_events;
      TextView exploreVisaEvents = ViewBindings.findChildViewById(rootView, id);
      if (exploreVisaEvents == null) {
        break missingId;
      }

      id = R.id.visa_dining_check;
      ImageView visaDiningCheck = ViewBindings.findChildViewById(rootView, id);
      if (visaDiningCheck == null) {
        break missingId;
      }

      id = R.id.visa_dining_eligibility_text;
      TextView visaDiningEligibilityText = ViewBindings.findChildViewById(rootView, id);
      if (visaDiningEligibilityText == null) {
        break missingId;
      }

      id = R.id.visa_events_check;
      ImageView visaEventsCheck = ViewBindings.findChildViewById(rootView, id);
      if (visaEventsCheck == null) {
        break missingId;
      }

      // The root view itself must be a LinearLayout, or this cast throws ClassCastException.
      return new VisaDiningAccessLevelBinding((LinearLayout) rootView, exploreVisaDining, exploreVisaEvents, visaDiningCheck, visaDiningEligibilityText, visaEventsCheck);
    }
    // getResourceName gives the id's full name for the message; for a missing events check, for
    // example, the message carries the name of that check's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
