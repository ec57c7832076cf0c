/*
 * Holds final references to the nine child views of a layout whose root is a ConstraintLayout,
 * built from R.layout.rest_profile_why_premium_new. It follows the same flow as the mission
 * binding in this package: inflate creates and optionally attaches the view tree, then bind
 * resolves each child by ID. This layout has no staff spotlight list or title, so there are fewer
 * lookups. An instance exists only if every required view was found.
 */
package com.opentable.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.opentable.R;
import com.opentable.ui.view.TextViewWithIcon;

public final class RestProfileWhyPremiumNewBinding implements ViewBinding {
    /**
     * After construction these fields are never null, since bind returns only once every lookup
     * has succeeded.
     */
    public final TextView premiumDetailsAwardChef;
    public final RecyclerView premiumDetailsAwardRecyclerview;
    public final TextViewWithIcon premiumDetailsAwardTitle;
    public final TextView premiumDetailsDescription;
    public final ImageView premiumDetailsDivider;
    /**
     * Kept as a plain View because bind applies no cast to it.
     */
    public final View premiumDetailsFakeGuide;
    public final ImageView premiumDetailsTopIcon;
    public final TextView premiumDetailsWhatIconDescription;
    public final TextView premiumDetailsWhatIconTitle;
    private final ConstraintLayout rootView;

    /**
     * Reached only from bind; it stores the references without further checks.
     */
    private RestProfileWhyPremiumNewBinding(ConstraintLayout rootView, TextView premiumDetailsAwardChef, RecyclerView premiumDetailsAwardRecyclerview, TextViewWithIcon premiumDetailsAwardTitle, TextView premiumDetailsDescription, ImageView premiumDetailsDivider, View premiumDetailsFakeGuide, ImageView premiumDetailsTopIcon, TextView premiumDetailsWhatIconDescription, TextView premiumDetailsWhatIconTitle) {
        this.rootView = rootView;
        this.premiumDetailsAwardChef = premiumDetailsAwardChef;
        this.premiumDetailsAwardRecyclerview = premiumDetailsAwardRecyclerview;
        this.premiumDetailsAwardTitle = premiumDetailsAwardTitle;
        this.premiumDetailsDescription = premiumDetailsDescription;
        this.premiumDetailsDivider = premiumDetailsDivider;
        this.premiumDetailsFakeGuide = premiumDetailsFakeGuide;
        this.premiumDetailsTopIcon = premiumDetailsTopIcon;
        this.premiumDetailsWhatIconDescription = premiumDetailsWhatIconDescription;
        this.premiumDetailsWhatIconTitle = premiumDetailsWhatIconTitle;
    }

    /**
     * Gives back the root view that was passed to bind, typed as ConstraintLayout.
     */
    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * The root is inflated unattached so that parent layout params apply, then added manually when
     * attachToParent is true. In that case parent must not be null, because addView is called on
     * it.
     */
    public static RestProfileWhyPremiumNewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.rest_profile_why_premium_new, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each lookup is nested inside the previous success, so the first missing view stops the
     * chain. A view of the wrong type under a given ID causes a ClassCastException at its cast
     * rather than the missing-view error.
     */
    public static RestProfileWhyPremiumNewBinding bind(View rootView) {
        // id always holds the ID of the lookup being tried. If, say, premium_details_top_icon
        // returns null, id keeps that value for the error message below.
        int id = R.id.premium_details_award_chef;
        TextView premiumDetailsAwardChef = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (premiumDetailsAwardChef != null) {
            id = R.id.premium_details_award_recyclerview;
            RecyclerView premiumDetailsAwardRecyclerview = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (premiumDetailsAwardRecyclerview != null) {
                id = R.id.premium_details_award_title;
                TextViewWithIcon premiumDetailsAwardTitle = (TextViewWithIcon) ViewBindings.findChildViewById(rootView, id);
                if (premiumDetailsAwardTitle != null) {
                    id = R.id.premium_details_description;
                    TextView premiumDetailsDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
                    if (premiumDetailsDescription != null) {
                        id = R.id.premium_details_divider;
                        ImageView premiumDetailsDivider = (ImageView) ViewBindings.findChildViewById(rootView, id);
                        if (premiumDetailsDivider != null) {
                            id = R.id.premium_details_fake_guide;
                            View premiumDetailsFakeGuide = ViewBindings.findChildViewById(rootView, id);
                            if (premiumDetailsFakeGuide != null) {
                                id = R.id.premium_details_top_icon;
                                ImageView premiumDetailsTopIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                if (premiumDetailsTopIcon != null) {
                                    id = R.id.premium_details_what_icon_description;
                                    TextView premiumDetailsWhatIconDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
                                    if (premiumDetailsWhatIconDescription != null) {
                                        id = R.id.premium_details_what_icon_title;
                                        TextView premiumDetailsWhatIconTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                                        if (premiumDetailsWhatIconTitle != null) {
                                            // The root must itself be a ConstraintLayout, or this
                                            // cast throws.
                                            return new RestProfileWhyPremiumNewBinding((ConstraintLayout) rootView, premiumDetailsAwardChef, premiumDetailsAwardRecyclerview, premiumDetailsAwardTitle, premiumDetailsDescription, premiumDetailsDivider, premiumDetailsFakeGuide, premiumDetailsTopIcon, premiumDetailsWhatIconDescription, premiumDetailsWhatIconTitle);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Turns the failed int ID into its resource name so the exception identifies which view
        // the layout is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
