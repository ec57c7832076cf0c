package com.opentable.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.opentable.R;
import com.opentable.dataservices.mobilerest.model.ReviewStatistics;
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability;
import com.opentable.ui.view.IconRatingBar;

import java.util.Locale;

/**
 * The head of a restaurant's reviews list: its overall rating in stars and figures, how many
 * reviews it rests on, and the sort order the list is in (the label is set by the list).
 */
public class ReviewStatsView extends LinearLayout {

    private static final long ANIMATION_DURATION_MS = 400;

    private View aggregateStars;
    private TextView overallRating;
    private IconRatingBar ratingBar;
    private TextView reviewCount;

    public ReviewStatsView(Context context) {
        super(context);
    }

    public ReviewStatsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initViews() {
        aggregateStars = findViewById(R.id.aggregate_stars);
        overallRating = findViewById(R.id.review_stats_overall_rating);
        ratingBar = findViewById(R.id.review_stats_rating_bar);
        reviewCount = findViewById(R.id.review_stats_review_count);
    }

    public void setRestaurant(RestaurantAvailability restaurant) {
        ReviewStatistics reviews = restaurant == null ? null : restaurant.getReviews();
        if (reviews == null || reviews.getReviewCount() <= 0) {
            aggregateStars.setVisibility(GONE);
            return;
        }
        overallRating.setText(String.format(Locale.getDefault(), "%.1f", reviews.getOverallRating()));
        ratingBar.setRating((float) reviews.getOverallRating());
        reviewCount.setText(getResources().getQuantityString(R.plurals.review_stats_count,
                reviews.getReviewCount(), reviews.getReviewCount()));
        aggregateStars.setVisibility(VISIBLE);
    }

    /** The aggregate block grows into place the first time the list is shown. */
    public void animateHeader() {
        aggregateStars.setScaleX(0.8f);
        aggregateStars.setScaleY(0.8f);
        aggregateStars.setAlpha(0f);
        aggregateStars.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(ANIMATION_DURATION_MS).start();
    }

    /** Ends a running animation at its end state (the screen is going away). */
    public void onStop() {
        if (aggregateStars != null) {
            aggregateStars.animate().cancel();
            aggregateStars.setScaleX(1f);
            aggregateStars.setScaleY(1f);
            aggregateStars.setAlpha(1f);
        }
    }
}
