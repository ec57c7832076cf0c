package com.opentable.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.opentable.R;
import com.opentable.dataservices.mobilerest.model.ReviewStatistics;
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability;

import java.util.Locale;

/**
 * The tags under a restaurant's name on its profile: its overall rating with the number of reviews
 * it rests on, and a short persuasion message (how many diners viewed it lately) on a coloured
 * background.
 */
public class TagsView extends LinearLayout {

    private final TextView ratingTag;
    private final TextView persuasionTag;

    public TagsView(Context context) {
        this(context, null);
    }

    public TagsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.tags_view_padding);
        ratingTag = new TextView(context);
        ratingTag.setPadding(0, padding, padding, padding);
        addView(ratingTag);
        persuasionTag = new TextView(context);
        persuasionTag.setPadding(padding, padding / 2, padding, padding / 2);
        persuasionTag.setVisibility(GONE);
        addView(persuasionTag);
    }

    /** Shows the restaurant's rating and its review count; nothing when it has no statistics. */
    public void setRestaurant(RestaurantAvailability restaurant) {
        ReviewStatistics reviews = restaurant == null ? null : restaurant.getReviews();
        if (reviews == null) {
            ratingTag.setVisibility(GONE);
            return;
        }
        String rating = String.format(Locale.getDefault(), "%.1f", reviews.getOverallRating());
        ratingTag.setText(getResources().getQuantityString(R.plurals.tags_rating_reviews,
                reviews.getReviewCount(), rating, reviews.getReviewCount()));
        ratingTag.setVisibility(VISIBLE);
    }

    public void setLitePersuasionMsg(String message, @DrawableRes int background) {
        persuasionTag.setText(message);
        persuasionTag.setBackgroundResource(background);
        persuasionTag.setVisibility(VISIBLE);
    }

    public void hideLitePersuasionMsg() {
        persuasionTag.setVisibility(View.GONE);
    }
}
