/*
 * Holds typed references to the views of one screen layout so callers reach them as fields instead
 * of repeated id lookups. inflate builds the view tree and hands it to bind. bind finds each
 * required child by id, wraps the two included sub-layouts in their own binding objects, and only
 * then creates the instance through the private constructor. A missing child stops bind at the
 * first failed lookup and throws, so a returned binding has every field set.
 */
package com.opentable.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.opentable.R;

public final class FragmentVisaDiningBenefitsBinding implements ViewBinding {
  /**
   * Top view of the layout, cast from the view given to bind and handed back unchanged by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Binding for an included sub-layout, made by calling that sub-layout's own bind on the view
   * found at this id, so its inner views are checked as well.
   */
  @NonNull
  public final ChaseDiningAccessLevelBinding chaseDiningAccessLevel;

  @NonNull
  public final AppCompatTextView chaseDiningBenefitsCheckV2;

  @NonNull
  public final TextView chaseDiningBenefitsText;

  @NonNull
  public final LinearLayout chaseSection;

  @NonNull
  public final AppCompatTextView exploreChaseDining;

  @NonNull
  public final LinearLayout newCardmemberSection;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Second included sub-layout, bound the same way as the first; a failure inside its bind
   * surfaces as that binding's exception, not this one's.
   */
  @NonNull
  public final VisaDiningAccessLevelBinding visaDiningAccessLevel;

  @NonNull
  public final AppCompatTextView visaDiningBenefitsCheck;

  @NonNull
  public final TextView visaDiningBenefitsText;

  @NonNull
  public final TextView visaDiningVerifyButton;

  /**
   * Private so that instances come only from bind, which has already checked every argument; the
   * constructor itself stores references without checking them.
   */
  private FragmentVisaDiningBenefitsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ChaseDiningAccessLevelBinding chaseDiningAccessLevel,
      @NonNull AppCompatTextView chaseDiningBenefitsCheckV2,
      @NonNull TextView chaseDiningBenefitsText, @NonNull LinearLayout chaseSection,
      @NonNull AppCompatTextView exploreChaseDining, @NonNull LinearLayout newCardmemberSection,
      @NonNull Toolbar toolbar, @NonNull VisaDiningAccessLevelBinding visaDiningAccessLevel,
      @NonNull AppCompatTextView visaDiningBenefitsCheck, @NonNull TextView visaDiningBenefitsText,
      @NonNull TextView visaDiningVerifyButton) {
    this.rootView = rootView;
    this.chaseDiningAccessLevel = chaseDiningAccessLevel;
    this.chaseDiningBenefitsCheckV2 = chaseDiningBenefitsCheckV2;
    this.chaseDiningBenefitsText = chaseDiningBenefitsText;
    this.chaseSection = chaseSection;
    this.exploreChaseDining = exploreChaseDining;
    this.newCardmemberSection = newCardmemberSection;
    this.toolbar = toolbar;
    this.visaDiningAccessLevel = visaDiningAccessLevel;
    this.visaDiningBenefitsCheck = visaDiningBenefitsCheck;
    this.visaDiningBenefitsText = visaDiningBenefitsText;
    this.visaDiningVerifyButton = visaDiningVerifyButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attaching forced off and adds the root afterwards, because LayoutInflater
   * returns the parent rather than the new view when it attaches, and bind needs the layout's own
   * root. Passing true with a null parent fails at addView.
   */
  @NonNull
  public static FragmentVisaDiningBenefitsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is still passed so the inflater can create layout params that suit it, even though
    // nothing is attached at this point.
    View root = inflater.inflate(R.layout.fragment_visa_dining_benefits, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVisaDiningBenefitsBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the id whose
    // lookup failed.
    int id;
    // Each step assigns id first, then breaks out of this block on null; the order of the steps
    // decides which missing view gets reported when several are absent.
    missingId: {
      id = R.id.chase_dining_access_level;
      View chaseDiningAccessLevel = ViewBindings.findChildViewById(rootView, id);
      if (chaseDiningAccessLevel == null) {
        break missingId;
      }
      // Runs before the remaining lookups, so an error inside the sub-layout is thrown before
      // later ids here are even checked.
      ChaseDiningAccessLevelBinding binding_chaseDiningAccessLevel = ChaseDiningAccessLevelBinding.bind(chaseDiningAccessLevel);

      id = R.id.chase_dining_benefits_check_v2;
      AppCompatTextView chaseDiningBenefitsCheckV2 = ViewBindings.findChildViewById(rootView, id);
      if (chaseDiningBenefitsCheckV2 == null) {
        break missingId;
      }

      id = R.id.chase_dining_benefits_text;
      TextView chaseDiningBenefitsText = ViewBindings.findChildViewById(rootView, id);
      if (chaseDiningBenefitsText == null) {
        break missingId;
      }

      id = R.id.chase_section;
      LinearLayout chaseSection = ViewBindings.findChildViewById(rootView, id);
      if (chaseSection == null) {
        break missingId;
      }

      id = R.id.explore_chase_dining;
      AppCompatTextView exploreChaseDining = ViewBindings.findChildViewById(rootView, id);
      if (exploreChaseDining == null) {
        break missingId;
      }

      id = R.id.new_cardmember_section;
      LinearLayout newCardmemberSection = ViewBindings.findChildViewById(rootView, id);
      if (newCardmemberSection == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.visa_dining_access_level;
      View visaDiningAccessLevel = ViewBindings.findChildViewById(rootView, id);
      if (visaDiningAccessLevel == null) {
        break missingId;
      }
      VisaDiningAccessLevelBinding binding_visaDiningAccessLevel = VisaDiningAccessLevelBinding.bind(visaDiningAccessLevel);

      id = R.id.visa_dining_benefits_check;
      AppCompatTextView visaDiningBenefitsCheck = ViewBindings.findChildViewById(rootView, id);
      if (visaDiningBenefitsCheck == null) {
        break missingId;
      }

      id = R.id.visa_dining_benefits_text;
      TextView visaDiningBenefitsText = ViewBindings.findChildViewById(rootView, id);
      if (visaDiningBenefitsText == null) {
        break missingId;
      }

      id = R.id.visa_dining_verify_button;
      TextView visaDiningVerifyButton = ViewBindings.findChildViewById(rootView, id);
      if (visaDiningVerifyButton == null) {
        break missingId;
      }

      // Assumes the layout root is a ConstraintLayout; any other root type throws
      // ClassCastException here instead of the missing-view error.
      return new FragmentVisaDiningBenefitsBinding((ConstraintLayout) rootView,
          binding_chaseDiningAccessLevel, chaseDiningBenefitsCheckV2, chaseDiningBenefitsText,
          chaseSection, exploreChaseDining, newCardmemberSection, toolbar,
          binding_visaDiningAccessLevel, visaDiningBenefitsCheck, visaDiningBenefitsText,
          visaDiningVerifyButton);
    }
    // Turns the failing id into its full resource name: a missing toolbar gives
    // "<package>:id/toolbar", so the message reads "Missing required view with ID:
    // <package>:id/toolbar".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
