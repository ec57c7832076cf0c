/*
 * Holds typed references to eleven views of a landing page laid out in a ConstraintLayout: a
 * toolbar, a guideline, five text views, a list, a progress bar, a bottom container and a button.
 * inflate creates the layout and hands the root to bind. bind checks all eleven ids in declaration
 * order and returns a holder only when every one is found; otherwise it throws, naming the missing
 * id. Nothing here sets text or listens for clicks; callers work through the public fields.
 */
package com.opentable.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * Binds the Chase dining programme's landing page.
 */
public final class FragmentChaseDiningLandingPageBinding implements ViewBinding {
  /**
   * bind casts its argument to ConstraintLayout and stores it here; a root of another type fails
   * with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Toolbar restProfileToolbarView;

  /**
   * A Guideline is a View, so it is found like the others, and a layout without it fails to bind.
   */
  @NonNull
  public final Guideline chaseLandingTopGuideline;

  @NonNull
  public final TextView restProfileDescription;

  @NonNull
  public final TextView landingPageAccessHeader;

  @NonNull
  public final TextView landingPageDtp;

  @NonNull
  public final TextView vdcEntryPoint;

  @NonNull
  public final RecyclerView landingPageRecyclerView;

  @NonNull
  public final ProgressBar landingPageProgressBar;

  /**
   * This container and the button bound after it are held separately. The button is found by its
   * own id anywhere under the root, not through this container.
   */
  @NonNull
  public final LinearLayout landingPageBottomContainer;

  @NonNull
  public final AppCompatButton chaseLandingPrimaryButton;

  @NonNull
  public final TextView chaseLandingLearnmoreCta;

  private FragmentChaseDiningLandingPageBinding(@NonNull ConstraintLayout rootView, @NonNull Toolbar restProfileToolbarView, @NonNull Guideline chaseLandingTopGuideline, @NonNull TextView restProfileDescription, @NonNull TextView landingPageAccessHeader, @NonNull TextView landingPageDtp, @NonNull TextView vdcEntryPoint, @NonNull RecyclerView landingPageRecyclerView, @NonNull ProgressBar landingPageProgressBar, @NonNull LinearLayout landingPageBottomContainer, @NonNull AppCompatButton chaseLandingPrimaryButton, @NonNull TextView chaseLandingLearnmoreCta) {
    this.rootView = rootView;
    this.restProfileToolbarView = restProfileToolbarView;
    this.chaseLandingTopGuideline = chaseLandingTopGuideline;
    this.restProfileDescription = restProfileDescription;
    this.landingPageAccessHeader = landingPageAccessHeader;
    this.landingPageDtp = landingPageDtp;
    this.vdcEntryPoint = vdcEntryPoint;
    this.landingPageRecyclerView = landingPageRecyclerView;
    this.landingPageProgressBar = landingPageProgressBar;
    this.landingPageBottomContainer = landingPageBottomContainer;
    this.chaseLandingPrimaryButton = chaseLandingPrimaryButton;
    this.chaseLandingLearnmoreCta = chaseLandingLearnmoreCta;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChaseDiningLandingPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach off keeps the return value as the layout's own root, while parent
    // still supplies the layout parameters. Passing attachToParent true with a null parent fails
    // at addView.
    View root = inflater.inflate(R.layout.fragment_chase_dining_landing_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChaseDiningLandingPageBinding bind(@NonNull View rootView) {
    int id;
    // Leaving this labelled block early skips the constructor call and falls through to the throw
    // below, with id still set to the lookup that returned null.
    missingId: {
      id = R.id.rest_profile_toolbar_view;
      Toolbar restProfileToolbarView = ViewBindings.findChildViewById(rootView, id);
      if (restProfileToolbarView == null) {
        break missingId;
      }

      id = R.id.chase_landing_top_guideline;
      Guideline chaseLandingTopGuideline = ViewBindings.findChildViewById(rootView, id);
      if (chaseLandingTopGuideline == null) {
        break missingId;
      }

      id = R.id.rest_profile_description;
      TextView restProfileDescription = ViewBindings.findChildViewById(rootView, id);
      if (restProfileDescription == null) {
        break missingId;
      }

      id = R.id.landing_page_access_header;
      TextView landingPageAccessHeader = ViewBindings.findChildViewById(rootView, id);
      if (landingPageAccessHeader == null) {
        break missingId;
      }

      id = R.id.landing_page_dtp;
      TextView landingPageDtp = ViewBindings.findChildViewById(rootView, id);
      if (landingPageDtp == null) {
        break missingId;
      }

      id = R.id.vdc_entry_point;
      TextView vdcEntryPoint = ViewBindings.findChildViewById(rootView, id);
      if (vdcEntryPoint == null) {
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

      id = R.id.chase_landing_primary_button;
      AppCompatButton chaseLandingPrimaryButton = ViewBindings.findChildViewById(rootView, id);
      if (chaseLandingPrimaryButton == null) {
        break missingId;
      }

      id = R.id.chase_landing_learnmore_cta;
      TextView chaseLandingLearnmoreCta = ViewBindings.findChildViewById(rootView, id);
      if (chaseLandingLearnmoreCta == null) {
        break missingId;
      }

      // The cast comes only after every lookup has succeeded, so a missing view is reported before
      // a wrong root type is noticed.
      return new FragmentChaseDiningLandingPageBinding((ConstraintLayout) rootView, restProfileToolbarView, chaseLandingTopGuideline, restProfileDescription, landingPageAccessHeader, landingPageDtp, vdcEntryPoint, landingPageRecyclerView, landingPageProgressBar, landingPageBottomContainer, chaseLandingPrimaryButton, chaseLandingLearnmoreCta);
    }
    // If the resources do not know the id, getResourceName throws its own
    // Resources.NotFoundException instead of the message built here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
