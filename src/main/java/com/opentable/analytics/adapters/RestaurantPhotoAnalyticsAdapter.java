package com.opentable.analytics.adapters;

import timber.log.Timber;

/**
 * What a diner does with the photos and replies on a restaurant's reviews, sent to Mixpanel.
 */
public class RestaurantPhotoAnalyticsAdapter extends BaseOpenTableAnalyticsAdapter {

    /** A review's photo (or "all photos" of it) was opened. */
    public void trackViewReviewPhotoGoal() {
        track("View Review Photos");
    }

    /** The restaurant's reply to a review was expanded or collapsed. */
    public void trackReviewReadMore() {
        track("Review Reply Read More");
    }

    private void track(String event) {
        try {
            mixPanelAdapter.getService().track(event);
        } catch (Exception e) {
            // Analytics failures never interrupt the list.
            Timber.e(e);
        }
    }
}
