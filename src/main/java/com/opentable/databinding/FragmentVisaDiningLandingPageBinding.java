/*
 * Holds typed references to the twenty required views of a landing page with a ConstraintLayout
 * root, along with the root itself. inflate creates the tree and passes its root to bind. bind
 * looks up each id in declaration order and builds the holder only when all twenty are present; at
 * the first miss it throws with that id's resource name. Several ids, such as the toolbar,
 * description and landing_page ones, are the same constants used by the other landing binding;
 * that works because each lookup searches only under the root it is given.
 */
package com.opentable.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.opentable.R;

/**
 * Binds the Visa dining programme's landing page (also shown as Chase's).
 */
public final class FragmentVisaDiningLandingPageBinding implements ViewBinding {
  /**
   * bind casts its argument to ConstraintLayout before storing it, so this layout's root must be
   * of that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView restProfilePhotoCover;

  /**
   * The layout needs two distinct Toolbar views with separate ids, and both must be present for
   * binding to succeed.
   */
  @NonNull
  public final Toolbar restProfileToolbarView;

  @NonNull
  public final Toolbar blendedToolbarView;

  /**
   * A Guideline is found as an ordinary child view, so removing it from the layout makes bind
   * throw.
   */
  @NonNull
  public final Guideline visaLandingTopGuideline;

  @NonNull
  public final ImageView searchResultIconPremium;

  @NonNull
  public final TextView restProfileTitle;

  @NonNull
  public final TextView restProfileName;

  @NonNull
  public final TextView accessLevel;

  @NonNull
  public final TextView chaseOtVisa;

  @NonNull
  public final TextView landingPageAccessHeader;

  @NonNull
  public final TextView restProfileDescription;

  @NonNull
  public final TextView landingPageDtp;

  @NonNull
  public final RecyclerView landingPageRecyclerView;

  @NonNull
  public final ProgressBar landingPageProgressBar;

  /**
   * Holds the bottom area. The buttons below are bound by their own ids and are not reached
   * through this field.
   */
  @NonNull
  public final LinearLayout landingPageBottomContainer;

  /**
   * The single button and the container of two buttons are both bound at once, so the layout must
   * contain both, whichever of them is shown.
   */
  @NonNull
  public final AppCompatButton visaLandingSingleButton;

  @NonNull
  public final LinearLayout visaLandingMultipleButtons;

  /**
   * The primary and secondary buttons are found by id anywhere under the root, even though they
   * sit in the container of two buttons.
   */
  @NonNull
  public final AppCompatButton visaLandingPrimaryButton;

  @NonNull
  public final AppCompatButton visaLandingSecondaryButton;

  @NonNull
  public final TextView visaLandingLearnmoreCta;

  private FragmentVisaDiningLandingPageBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView restProfilePhotoCover, @NonNull Toolbar restProfileToolbarView, @NonNull Toolbar blendedToolbarView, @NonNull Guideline visaLandingTopGuideline, @NonNull ImageView searchResultIconPremium, @NonNull TextView restProfileTitle, @NonNull TextView restProfileName, @NonNull TextView accessLevel, @NonNull TextView chaseOtVisa, @NonNull TextView landingPageAccessHeader, @NonNull TextView restProfileDescription, @NonNull TextView landingPageDtp, @NonNull RecyclerView landingPageRecyclerView, @NonNull ProgressBar landingPageProgressBar, @NonNull LinearLayout landingPageBottomContainer, @NonNull AppCompatButton visaLandingSingleButton, @NonNull LinearLayout visaLandingMultipleButtons, @NonNull AppCompatButton visaLandingPrimaryButton, @NonNull AppCompatButton visaLandingSecondaryButton, @NonNull TextView visaLandingLearnmoreCta) {
    this.rootView = rootView;
    this.restProfilePhotoCover = restProfilePhotoCover;
    this.restProfileToolbarView = restProfileToolbarView;
    this.blendedToolbarView = blendedToolbarView;
    this.visaLandingTopGuideline = visaLandingTopGuideline;
    this.searchResultIconPremium = searchResultIconPremium;
    this.restProfileTitle = restProfileTitle;
    this.restProfileName = restProfileName;
    this.accessLevel = accessLevel;
    this.chaseOtVisa = chaseOtVisa;
    this.landingPageAccessHeader = landingPageAccessHeader;
    this.restProfileDescription = restProfileDescription;
    this.landingPageDtp = landingPageDtp;
    this.landingPageRecyclerView = landingPageRecyclerView;
    this.landingPageProgressBar = landingPageProgressBar;
    this.landingPageBottomContainer = landingPageBottomContainer;
    this.visaLandingSingleButton = visaLandingSingleButton;
    this.visaLandingMultipleButtons = visaLandingMultipleButtons;
    this.visaLandingPrimaryButton = visaLandingPrimaryButton;
    this.visaLandingSecondaryButton = visaLandingSecondaryButton;
    this.visaLandingLearnmoreCta = visaLandingLearnmoreCta;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVisaDiningLandingPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters but is not attached to during inflation, so bind gets this
    // layout's root. When attachToParent is true, parent has to be non-null, because addView is
    // called on it.
    View root = inflater.inflate(R.layout.fragment_visa_dining_landing_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVisaDiningLandingPageBinding bind(@NonNull View rootView) {
    int id;
    // Each of the twenty steps writes id before searching, so when the block is left early, id
    // identifies the first view, in this order, that the layout lacks.
    missingId: {
      id = R.id.rest_profile_photo_cover;
      ImageView restProfilePhotoCover = ViewBindings.findChildViewById(rootView, id);
      if (restProfilePhotoCover == null) {
        break missingId;
      }

      // This id constant is the same one the other landing binding uses; the search stays under
      // rootView, so the two layouts do not interfere.
      id = R.id.rest_profile_toolbar_view;
      Toolbar restProfileToolbarView = ViewBindings.findChildViewById(rootView, id);
      if (restProfileToolbarView == null) {
        break missingId;
      }

      id = R.id.blended_toolbar_view;
      Toolbar blendedToolbarView = ViewBindings.findChildViewById(rootView, id);
      if (blendedToolbarView == null) {
        break missingId;
      }

      id = R.id.visa_landing_top_guideline;
      Guideline visaLandingTopGuideline = ViewBindings.findChildViewById(rootView, id);
      if (visaLandingTopGuideline == null) {
        break missingId;
      }

      id = R.id.search_result_icon_premium;
      ImageView searchResultIconPremium = ViewBindings.findChildViewById(rootView, id);
      if (searchResultIconPremium == null) {
        break missingId;
      }

      id = R.id.rest_profile_title;
      TextView restProfileTitle = ViewBindings.findChildViewById(rootView, id);
      if (restProfileTitle == null) {
        break missingId;
      }

      id = R.id.rest_profile_name;
      TextView restProfileName = ViewBindings.findChildViewById(rootView, id);
      if (restProfileName == null) {
        break missingId;
      }

      id = R.id.access_level;
      TextView accessLevel = ViewBindings.findChildViewById(rootView, id);
      if (accessLevel == null) {
        break missingId;
      }

      id = R.id.chase_ot_visa;
      TextView chaseOtVisa = ViewBindings.findChildViewById(rootView, id);
      if (chaseOtVisa == null) {
        break missingId;
      }

      id = R.id.landing_page_access_header;
      TextView landingPageAccessHeader = ViewBindings.findChildViewById(rootView, id);
      if (landingPageAccessHeader == null) {
        break missingId;
      }

      id = R.id.rest_profile_description;
      TextView restProfileDescription = ViewBindings.findChildViewById(rootView, id);
      if (restProfileDescription == null) {
        break missingId;
      }

      id = R.id.landing_page_dtp;
      TextView landingPageDtp = ViewBindings.findChildViewById(rootView, id);
      if (landingPageDtp == null) {
        break missingId;
      }

      id = R.id.landing_page_recycler_view;
      RecyclerView landingPageRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (landingPageRecyclerView == null) {
        break missingId;
      }

      id = R.id.landing_page_progress_bar;
      ProgressBar landingPageProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (landingPageProgressBar == null) {
        break missingId;
      }

      id = R.id.landing_page_bottom_container;
      LinearLayout landingPageBottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (landingPageBottomContainer == null) {
        break missingId;
      }

      id = R.id.visa_landing_single_button;
      AppCompatButton visaLandingSingleButton = ViewBindings.findChildViewById(rootView, id);
      if (visaLandingSingleButton == null) {
        break missingId;
      }

      id = R.id.visa_landing_multiple_buttons;
      LinearLayout visaLandingMultipleButtons = ViewBindings.findChildViewById(rootView, id);
      if (visaLandingMultipleButtons == null) {
        break missingId;
      }

      id = R.id.visa_landing_primary_button;
      AppCompatButton visaLandingPrimaryButton = ViewBindings.findChildViewById(rootView, id);
      if (visaLandingPrimaryButton == null) {
        break missingId;
      }

      id = R.id.visa_landing_secondary_button;
      AppCompatButton visaLandingSecondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (visaLandingSecondaryButton == null) {
        break missingId;
      }

      id = R.id.visa_landing_learnmore_cta;
      TextView visaLandingLearnmoreCta = ViewBindings.findChildViewById(rootView, id);
      if (visaLandingLearnmoreCta == null) {
        break missingId;
      }

      // Reached only when every lookup above has returned a view; the root is cast here, after the
      // lookups.
      return new FragmentVisaDiningLandingPageBinding((ConstraintLayout) rootView, restProfilePhotoCover, restProfileToolbarView, blendedToolbarView, visaLandingTopGuideline, searchResultIconPremium, restProfileTitle, restProfileName, accessLevel, chaseOtVisa, landingPageAccessHeader, restProfileDescription, landingPageDtp, landingPageRecyclerView, landingPageProgressBar, landingPageBottomContainer, visaLandingSingleButton, visaLandingMultipleButtons, visaLandingPrimaryButton, visaLandingSecondaryButton, visaLandingLearnmoreCta);
    }
    // getResourceName gives the package:type/entry form of the missing id for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
