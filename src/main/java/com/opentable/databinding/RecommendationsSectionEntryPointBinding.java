/*
 * Binds a card holding a badge sub-layout, a chevron image, a title and a description. inflate
 * builds the card and calls bind. bind checks the badge first and wraps it in its own binding
 * before checking the other children. It returns the binding only once all of them are found,
 * reusing the card root for one field.
 */
package com.opentable.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.opentable.R;

public final class RecommendationsSectionEntryPointBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Built by the badge layout's own bind on the view found here, so that layout's inner views are
   * checked too.
   */
  @NonNull
  public final ViewBadgePremiumMarketplaceWhiteBinding entryPointBadgePremium;

  @NonNull
  public final ImageView entryPointChevron;

  @NonNull
  public final TextView entryPointDescription;

  @NonNull
  public final TextView entryPointTitle;

  /**
   * Same CardView as rootView, exposed as a named field.
   */
  @NonNull
  public final CardView recommendationsEntryPointContainer;

  private RecommendationsSectionEntryPointBinding(@NonNull CardView rootView,
      @NonNull ViewBadgePremiumMarketplaceWhiteBinding entryPointBadgePremium,
      @NonNull ImageView entryPointChevron, @NonNull TextView entryPointDescription,
      @NonNull TextView entryPointTitle, @NonNull CardView recommendationsEntryPointContainer) {
    this.rootView = rootView;
    this.entryPointBadgePremium = entryPointBadgePremium;
    this.entryPointChevron = entryPointChevron;
    this.entryPointDescription = entryPointDescription;
    this.entryPointTitle = entryPointTitle;
    this.recommendationsEntryPointContainer = recommendationsEntryPointContainer;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RecommendationsSectionEntryPointBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The card is inflated unattached and added afterwards if asked, so bind always sees the card
    // itself.
    View root = inflater.inflate(R.layout.recommendations_section_entry_point, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecommendationsSectionEntryPointBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.entry_point_badge_premium;
      View entryPointBadgePremium = ViewBindings.findChildViewById(rootView, id);
      if (entryPointBadgePremium == null) {
        break missingId;
      }
      // Runs before the chevron and text lookups, so a fault inside the badge layout is thrown by
      // its binding first.
      ViewBadgePremiumMarketplaceWhiteBinding binding_entryPointBadgePremium = ViewBadgePremiumMarketplaceWhiteBinding.bind(entryPointBadgePremium);

      id = R.id.entry_point_chevron;
      ImageView entryPointChevron = ViewBindings.findChildViewById(rootView, id);
      if (entryPointChevron == null) {
        break missingId;
      }

      id = R.id.entry_point_description;
      TextView entryPointDescription = ViewBindings.findChildViewById(rootView, id);
      if (entryPointDescription == null) {
        break missingId;
      }

      id = R.id.entry_point_title;
      TextView entryPointTitle = ViewBindings.findChildViewById(rootView, id);
      if (entryPointTitle == null) {
        break missingId;
      }

      // Reused from the root instead of looked up, so this field can never be reported missing.
      CardView recommendationsEntryPointContainer = (CardView) rootView;

      return new RecommendationsSectionEntryPointBinding((CardView) rootView,
          binding_entryPointBadgePremium, entryPointChevron, entryPointDescription, entryPointTitle,
          recommendationsEntryPointContainer);
    }
    // Example: a card lacking only the title passes the badge, chevron and description checks and
    // reports "<package>:id/entry_point_title".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
