package com.opentable.analytics.adapters;

import com.opentable.analytics.adapters.mixpanel.JSONObjectExtensionsKt;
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
}
