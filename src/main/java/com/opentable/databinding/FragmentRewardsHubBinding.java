/*
 * Binds the rewards hub fragment layout: a CoordinatorLayout root with app bar, toolbars, header
 * image, text views, a progress indicator, buttons, containers and a nested gold perks section
 * bound through its own RewardsGoldPerksBinding. inflate creates the layout and passes the root to
 * bind, which looks up twenty-one views by id in a fixed order and throws on the first one absent.
 * Callers then read the public final fields, none of which can be reassigned after construction.
 */
package com.opentable.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.opentable.R;

public final class FragmentRewardsHubBinding implements ViewBinding {
  /**
   * Kept private, so callers reach it through getRoot, which returns it typed as
   * CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final AppCompatButton btnBookTable;

  @NonNull
  public final AppCompatButton btnSignup;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final TextView descriptionRegulars;

  @NonNull
  public final TextView earnPointsDescription;

  @NonNull
  public final TextView earnPointsHeader;

  /**
   * Unlike every other field, this holds a nested binding built from the view found under
   * gold_perks_section, not the view itself.
   */
  @NonNull
  public final RewardsGoldPerksBinding goldPerksSection;

  @NonNull
  public final LinearProgressIndicator goldProgressIndicator;

  @NonNull
  public final LinearLayout goldStatusContainer;

  @NonNull
  public final ImageView headerImage;

  @NonNull
  public final ConstraintLayout redeemSection;

  @NonNull
  public final TextView reservationsCount;

  @NonNull
  public final TextView restrictionsApply;

  @NonNull
  public final LinearLayout rewardsContainer;

  @NonNull
  public final LinearLayout rewardsHubContent;

  @NonNull
  public final TextView statusValidUntil;

  @NonNull
  public final TextView titleRegulars;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView totalCurrentPoints;

  @NonNull
  public final TextView userStatusTitle;

  /**
   * Called only from bind, with every argument already checked non-null.
   */
  private FragmentRewardsHubBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appbar, @NonNull AppCompatButton btnBookTable,
      @NonNull AppCompatButton btnSignup,
      @NonNull CollapsingToolbarLayout collapsingToolbar, @NonNull TextView descriptionRegulars,
      @NonNull TextView earnPointsDescription, @NonNull TextView earnPointsHeader,
      @NonNull RewardsGoldPerksBinding goldPerksSection,
      @NonNull LinearProgressIndicator goldProgressIndicator,
      @NonNull LinearLayout goldStatusContainer, @NonNull ImageView headerImage,
      @NonNull ConstraintLayout redeemSection, @NonNull TextView reservationsCount,
      @NonNull TextView restrictionsApply, @NonNull LinearLayout rewardsContainer,
      @NonNull LinearLayout rewardsHubContent, @NonNull TextView statusValidUntil,
      @NonNull TextView titleRegulars, @NonNull Toolbar toolbar,
      @NonNull TextView totalCurrentPoints, @NonNull TextView userStatusTitle) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.btnBookTable = btnBookTable;
    this.btnSignup = btnSignup;
    this.collapsingToolbar = collapsingToolbar;
    this.descriptionRegulars = descriptionRegulars;
    this.earnPointsDescription = earnPointsDescription;
    this.earnPointsHeader = earnPointsHeader;
    this.goldPerksSection = goldPerksSection;
    this.goldProgressIndicator = goldProgressIndicator;
    this.goldStatusContainer = goldStatusContainer;
    this.headerImage = headerImage;
    this.redeemSection = redeemSection;
    this.reservationsCount = reservationsCount;
    this.restrictionsApply = restrictionsApply;
    this.rewardsContainer = rewardsContainer;
    this.rewardsHubContent = rewardsHubContent;
    this.statusValidUntil = statusValidUntil;
    this.titleRegulars = titleRegulars;
    this.toolbar = toolbar;
    this.totalCurrentPoints = totalCurrentPoints;
    this.userStatusTitle = userStatusTitle;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // Returns the same CoordinatorLayout that was passed to bind.
    return rootView;
  }

  @NonNull
  public static FragmentRewardsHubBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches in the branch below, so a true attachToParent with a null
    // parent throws from addView. The parent still informs the root's layout params.
    View root = inflater.inflate(R.layout.fragment_rewards_hub, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind performs all lookups, so a missing view in a freshly inflated layout means the XML and
    // this class disagree.
    return bind(root);
  }

  /**
   * Requires an already inflated rewards hub view and inflates nothing itself.
   */
  @NonNull
  public static FragmentRewardsHubBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    // Lookups run in field order and stop at the first null, leaving that view's id in id. For
    // example, if toolbar and user_status_title are both absent, appbar through title_regulars
    // succeed and the message names toolbar.
    missingId: {
      id = R.id.appbar;
      // findChildViewById searches the descendants of the root but not the root itself and returns
      // the first match, so each id here must be unique within the layout to select the intended
      // view.
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.btn_book_table;
      AppCompatButton btnBookTable = ViewBindings.findChildViewById(rootView, id);
      if (btnBookTable == null) {
        break missingId;
      }

      id = R.id.btn_signup;
      AppCompatButton btnSignup = ViewBindings.findChildViewById(rootView, id);
      if (btnSignup == null) {
        break missingId;
      }

      id = R.id.collapsing_toolbar;
      CollapsingToolbarLayout collapsingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      id = R.id.description_regulars;
      TextView descriptionRegulars = ViewBindings.findChildViewById(rootView, id);
      if (descriptionRegulars == null) {
        break missingId;
      }

      id = R.id.earn_points_description;
      TextView earnPointsDescription = ViewBindings.findChildViewById(rootView, id);
      if (earnPointsDescription == null) {
        break missingId;
      }

      id = R.id.earn_points_header;
      TextView earnPointsHeader = ViewBindings.findChildViewById(rootView, id);
      if (earnPointsHeader == null) {
        break missingId;
      }

      // Found as a plain View because only RewardsGoldPerksBinding.bind, called next, needs it.
      // The null check must come first because that bind takes a non-null view.
      id = R.id.gold_perks_section;
      View goldPerksSection = ViewBindings.findChildViewById(rootView, id);
      if (goldPerksSection == null) {
        break missingId;
      }
      // Runs before the remaining lookups, so a failure inside the nested bind escapes this method
      // before the later ids here are checked.
      RewardsGoldPerksBinding binding_goldPerksSection = RewardsGoldPerksBinding.bind(goldPerksSection);

      id = R.id.gold_progress_indicator;
      LinearProgressIndicator goldProgressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (goldProgressIndicator == null) {
        break missingId;
      }

      id = R.id.gold_status_container;
      LinearLayout goldStatusContainer = ViewBindings.findChildViewById(rootView, id);
      if (goldStatusContainer == null) {
        break missingId;
      }

      id = R.id.header_image;
      ImageView headerImage = ViewBindings.findChildViewById(rootView, id);
      if (headerImage == null) {
        break missingId;
      }

      id = R.id.redeem_section;
      ConstraintLayout redeemSection = ViewBindings.findChildViewById(rootView, id);
      if (redeemSection == null) {
        break missingId;
      }

      id = R.id.reservations_count;
      TextView reservationsCount = ViewBindings.findChildViewById(rootView, id);
      if (reservationsCount == null) {
        break missingId;
      }

      id = R.id.restrictions_apply;
      TextView restrictionsApply = ViewBindings.findChildViewById(rootView, id);
      if (restrictionsApply == null) {
        break missingId;
      }

      id = R.id.rewards_container;
      LinearLayout rewardsContainer = ViewBindings.findChildViewById(rootView, id);
      if (rewardsContainer == null) {
        break missingId;
      }

      id = R.id.rewards_hub_content;
      LinearLayout rewardsHubContent = ViewBindings.findChildViewById(rootView, id);
      if (rewardsHubContent == null) {
        break missingId;
      }

      id = R.id.status_valid_until;
      TextView statusValidUntil = ViewBindings.findChildViewById(rootView, id);
      if (statusValidUntil == null) {
        break missingId;
      }

      id = R.id.title_regulars;
      TextView titleRegulars = ViewBindings.findChildViewById(rootView, id);
      if (titleRegulars == null) {
        break missingId;
      }

      // The view under toolbar must be an androidx.appcompat Toolbar, because the generic lookup's
      // unchecked result throws ClassCastException on assignment if the layout uses another class.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.total_current_points;
      TextView totalCurrentPoints = ViewBindings.findChildViewById(rootView, id);
      if (totalCurrentPoints == null) {
        break missingId;
      }

      id = R.id.user_status_title;
      TextView userStatusTitle = ViewBindings.findChildViewById(rootView, id);
      if (userStatusTitle == null) {
        break missingId;
      }

      // The root cast needs a CoordinatorLayout root, and the nested binding is passed in place of
      // the raw gold perks view.
      return new FragmentRewardsHubBinding((CoordinatorLayout) rootView, appbar, btnBookTable,
          btnSignup, collapsingToolbar, descriptionRegulars, earnPointsDescription,
          earnPointsHeader, binding_goldPerksSection, goldProgressIndicator, goldStatusContainer,
          headerImage, redeemSection, reservationsCount, restrictionsApply, rewardsContainer,
          rewardsHubContent, statusValidUntil, titleRegulars, toolbar, totalCurrentPoints,
          userStatusTitle);
    }
    // Only reachable by break. getResourceName maps the stored id to its full resource name for
    // the message, showing which layout id is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
