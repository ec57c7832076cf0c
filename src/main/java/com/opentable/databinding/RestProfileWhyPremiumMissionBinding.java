/*
 * Holds direct references to the eleven child views of a layout whose root is a ConstraintLayout,
 * so callers can use them without repeated lookups. inflate builds the view tree from
 * R.layout.rest_profile_why_premium_mission, attaches it to a parent if asked, and passes the root
 * to bind. bind finds each child by ID and either builds the binding or throws, naming the first
 * ID it could not find. Every reference is final and set once in the private constructor, so
 * inflate and bind are the only ways to get an instance.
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

public final class RestProfileWhyPremiumMissionBinding implements ViewBinding {
    /**
     * The public view fields are never null once an instance exists, because bind calls the
     * constructor only after every lookup has returned a view.
     */
    public final TextView premiumDetailsAwardChef;
    public final RecyclerView premiumDetailsAwardRecyclerview;
    public final TextViewWithIcon premiumDetailsAwardTitle;
    public final TextView premiumDetailsDescription;
    public final ImageView premiumDetailsDivider;
    /**
     * This field is typed as a plain View because bind never casts it, so any view type with this
     * ID is accepted.
     */
    public final View premiumDetailsFakeGuide;
    public final RecyclerView premiumDetailsStaffSpotlightRv;
    public final TextView premiumDetailsStaffSpotlightTitle;
    public final ImageView premiumDetailsTopIcon;
    public final TextView premiumDetailsWhatIconDescription;
    public final TextView premiumDetailsWhatIconTitle;
    /**
     * Private; callers reach the root only through getRoot.
     */
    private final ConstraintLayout rootView;

    /**
     * Only bind calls this constructor, after all checks pass; it just stores the references it is
     * given.
     */
    private RestProfileWhyPremiumMissionBinding(ConstraintLayout rootView, TextView premiumDetailsAwardChef, RecyclerView premiumDetailsAwardRecyclerview, TextViewWithIcon premiumDetailsAwardTitle, TextView premiumDetailsDescription, ImageView premiumDetailsDivider, View premiumDetailsFakeGuide, RecyclerView premiumDetailsStaffSpotlightRv, TextView premiumDetailsStaffSpotlightTitle, ImageView premiumDetailsTopIcon, TextView premiumDetailsWhatIconDescription, TextView premiumDetailsWhatIconTitle) {
        this.rootView = rootView;
        this.premiumDetailsAwardChef = premiumDetailsAwardChef;
        this.premiumDetailsAwardRecyclerview = premiumDetailsAwardRecyclerview;
        this.premiumDetailsAwardTitle = premiumDetailsAwardTitle;
        this.premiumDetailsDescription = premiumDetailsDescription;
        this.premiumDetailsDivider = premiumDetailsDivider;
        this.premiumDetailsFakeGuide = premiumDetailsFakeGuide;
        this.premiumDetailsStaffSpotlightRv = premiumDetailsStaffSpotlightRv;
        this.premiumDetailsStaffSpotlightTitle = premiumDetailsStaffSpotlightTitle;
        this.premiumDetailsTopIcon = premiumDetailsTopIcon;
        this.premiumDetailsWhatIconDescription = premiumDetailsWhatIconDescription;
        this.premiumDetailsWhatIconTitle = premiumDetailsWhatIconTitle;
    }

    /**
     * Returns the same object that was passed to bind, already cast to ConstraintLayout, so
     * callers get the concrete type without casting.
     */
    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflating with attachToParent false still lets the parent supply layout params for the root;
     * the root is then added by hand only when requested. When attachToParent is true, parent must
     * be non-null because addView is called on it. Ending with bind means a layout that lacks a
     * required view fails here, at inflation.
     */
    public static RestProfileWhyPremiumMissionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.rest_profile_why_premium_mission, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The nested checks run in a fixed order, and the constructor is reached only if all eleven
     * lookups are non-null. Each cast throws ClassCastException if the view found under that ID
     * has a different type.
     */
    public static RestProfileWhyPremiumMissionBinding bind(View rootView) {
        // id is reassigned before each lookup, so after a failed lookup it still holds the ID that
        // came back null. For example, if the chef and award list are found but the award title is
        // not, id stays at premium_details_award_title when control falls through to the throw.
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
                                id = R.id.premium_details_staff_spotlight_rv;
                                RecyclerView premiumDetailsStaffSpotlightRv = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
                                if (premiumDetailsStaffSpotlightRv != null) {
                                    id = R.id.premium_details_staff_spotlight_title;
                                    TextView premiumDetailsStaffSpotlightTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                                    if (premiumDetailsStaffSpotlightTitle != null) {
                                        id = R.id.premium_details_top_icon;
                                        ImageView premiumDetailsTopIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                        if (premiumDetailsTopIcon != null) {
                                            id = R.id.premium_details_what_icon_description;
                                            TextView premiumDetailsWhatIconDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
                                            if (premiumDetailsWhatIconDescription != null) {
                                                id = R.id.premium_details_what_icon_title;
                                                TextView premiumDetailsWhatIconTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                if (premiumDetailsWhatIconTitle != null) {
                                                    // The cast requires the root view itself to be a
                                                    // ConstraintLayout.
                                                    return new RestProfileWhyPremiumMissionBinding((ConstraintLayout) rootView, premiumDetailsAwardChef, premiumDetailsAwardRecyclerview, premiumDetailsAwardTitle, premiumDetailsDescription, premiumDetailsDivider, premiumDetailsFakeGuide, premiumDetailsStaffSpotlightRv, premiumDetailsStaffSpotlightTitle, premiumDetailsTopIcon, premiumDetailsWhatIconDescription, premiumDetailsWhatIconTitle);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. getResourceName turns the int ID into its
        // "package:type/entry" name, so the message names the missing view rather than a raw
        // number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
