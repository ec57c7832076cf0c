/*
 * Wraps a view tree showing points earned, the next reward and a progress bar, giving each of the
 * five children a typed field. No inflate method exists here, so a caller must already hold the
 * view tree and pass it to bind. bind checks every child in turn and either returns a fully filled
 * binding or throws naming the first missing id.
 */
package com.opentable.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.opentable.R;

public final class NewUserProfilePointsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView nextRewardLabel;

  @NonNull
  public final TextView nextRewardValue;

  @NonNull
  public final TextView pointsEarnedLabel;

  @NonNull
  public final TextView pointsEarnedValue;

  @NonNull
  public final ProgressBar userProfilePointsBar;

  private NewUserProfilePointsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView nextRewardLabel, @NonNull TextView nextRewardValue,
      @NonNull TextView pointsEarnedLabel, @NonNull TextView pointsEarnedValue,
      @NonNull ProgressBar userProfilePointsBar) {
    this.rootView = rootView;
    this.nextRewardLabel = nextRewardLabel;
    this.nextRewardValue = nextRewardValue;
    this.pointsEarnedLabel = pointsEarnedLabel;
    this.pointsEarnedValue = pointsEarnedValue;
    this.userProfilePointsBar = userProfilePointsBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Looks up the five children in a fixed order, each label before its value; the first null
   * lookup ends the block with id still set to that child's id.
   */
  @NonNull
  public static NewUserProfilePointsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.next_reward_label;
      TextView nextRewardLabel = ViewBindings.findChildViewById(rootView, id);
      if (nextRewardLabel == null) {
        break missingId;
      }

      id = R.id.next_reward_value;
      TextView nextRewardValue = ViewBindings.findChildViewById(rootView, id);
      if (nextRewardValue == null) {
        break missingId;
      }

      id = R.id.points_earned_label;
      TextView pointsEarnedLabel = ViewBindings.findChildViewById(rootView, id);
      if (pointsEarnedLabel == null) {
        break missingId;
      }

      id = R.id.points_earned_value;
      TextView pointsEarnedValue = ViewBindings.findChildViewById(rootView, id);
      if (pointsEarnedValue == null) {
        break missingId;
      }

      id = R.id.user_profile_points_bar;
      ProgressBar userProfilePointsBar = ViewBindings.findChildViewById(rootView, id);
      if (userProfilePointsBar == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new NewUserProfilePointsBinding((ConstraintLayout) rootView, nextRewardLabel,
          nextRewardValue, pointsEarnedLabel, pointsEarnedValue, userProfilePointsBar);
    }
    // Example: if only the progress bar is absent, the four earlier lookups pass and the message
    // ends with "<package>:id/user_profile_points_bar".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
