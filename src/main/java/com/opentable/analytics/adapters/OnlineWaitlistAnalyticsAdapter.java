package com.opentable.analytics.adapters;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * What a diner does with a restaurant's online waitlist, sent to Mixpanel.
 */
public class OnlineWaitlistAnalyticsAdapter extends BaseOpenTableAnalyticsAdapter {

    /** The diner opened the waitlist's list of parties from the profile. */
    public void viewFullWaitlist(RestaurantOpenTableAnalyticsAdapter.RestaurantViewAnalyticsData data) {
        try {
            JSONObject props = data == null ? new JSONObject() : data.toJson();
            mixPanelAdapter.getService().track("Waitlist Viewed", props);
        } catch (Exception e) {
            // Analytics failures never interrupt the screen.
            Timber.e(e);
        }
    }
}
