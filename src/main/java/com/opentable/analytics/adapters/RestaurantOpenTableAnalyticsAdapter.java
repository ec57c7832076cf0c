package com.opentable.analytics.adapters;

import com.opentable.analytics.adapters.mixpanel.JSONObjectExtensionsKt;
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability;
import com.opentable.models.Restaurant;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * What a diner does on a restaurant's profile, sent to Mixpanel.
 */
public class RestaurantOpenTableAnalyticsAdapter extends BaseOpenTableAnalyticsAdapter {

    /** The menu tab was shown; type is the menu's mode (web link, list from the server, none). */
    public void setMenuTabViewed(Restaurant restaurant, String type) {
        try {
            JSONObject props = new JSONObject();
            JSONObjectExtensionsKt.safePut(props, "rid", restaurant == null ? null : restaurant.getId());
            JSONObjectExtensionsKt.safePut(props, "menuType", type);
            mixPanelAdapter.getService().track("Restaurant Menu Viewed", props);
        } catch (Exception e) {
            // Analytics failures never interrupt the screen.
            Timber.e(e);
        }
    }

    // ---- the profile's shell: tabs, reviews, favourite, share, help footer, safety precautions ----

    public void setReviewsTabViewed(RestaurantAvailability restaurant) {
        track("Restaurant Reviews Viewed", "rid", restaurant == null ? null : restaurant.getId());
    }

    public void trackReviewsScrolled() {
        track("Restaurant Reviews Scrolled", null, null);
    }

    public void trackReviewSorted(String sortBy) {
        track("Restaurant Reviews Sorted", "sortBy", sortBy);
    }

    public void trackReviewVote(boolean helpful) {
        track("Restaurant Review Voted", "helpful", helpful);
    }

    public void trackNewReviewSearch(String action, int rid) {
        trackNewReviewSearch(action, rid, null, null);
    }

    /** A step of reading or searching the reviews: the keyword searched and the sort in force. */
    public void trackNewReviewSearch(String action, int rid, String keyword, String sortBy) {
        JSONObject props = new JSONObject();
        JSONObjectExtensionsKt.safePut(props, "action", action);
        JSONObjectExtensionsKt.safePut(props, "rid", rid);
        JSONObjectExtensionsKt.safePut(props, "keyword", keyword);
        JSONObjectExtensionsKt.safePut(props, "sortBy", sortBy);
        send("Restaurant Review Search", props);
    }

    public void trackSavedRestaurant() {
        track("Restaurant Saved", null, null);
    }

    public void shareRestaurant(int rid) {
        track("Restaurant Shared", "rid", rid);
    }

    public void trackRestaurantHelpImpression() {
        track("Restaurant Help Viewed", null, null);
    }

    public void trackRestaurantHelp(String action) {
        track("Restaurant Help", "action", action);
    }

    public void trackSafetyPrecautions(String action) {
        track("Restaurant Safety Precautions", "action", action);
    }

    /** Sends what is queued now (the profile screen calls it when it closes). */
    public void flushAdapter() {
        mixPanelAdapter.getService().flush();
    }

    private void track(String event, String key, Object value) {
        JSONObject props = new JSONObject();
        if (key != null) {
            JSONObjectExtensionsKt.safePut(props, key, value);
        }
        send(event, props);
    }

    private void send(String event, JSONObject props) {
        try {
            mixPanelAdapter.getService().track(event, props);
        } catch (Exception e) {
            // Analytics failures never interrupt the screen.
            Timber.e(e);
        }
    }
}
