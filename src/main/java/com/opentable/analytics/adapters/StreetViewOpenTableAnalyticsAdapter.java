package com.opentable.analytics.adapters;

import com.opentable.analytics.adapters.mixpanel.JSONObjectExtensionsKt;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * The "was street view helpful?" prompt of a restaurant's profile, sent to Mixpanel.
 */
public class StreetViewOpenTableAnalyticsAdapter extends BaseOpenTableAnalyticsAdapter {
    private static final String PROMPT = "Street View Feedback";

    public void sawFeedbackPrompt(int restaurantId) {
        track("Saw Prompt", restaurantId, null);
    }

    /** The answer: true helpful, false not, null dismissed without one. */
    public void tapFeedbackPrompt(Boolean helpful, int restaurantId) {
        track("Tap Prompt", restaurantId, helpful == null ? "Dismissed" : helpful ? "Yes" : "No");
    }

    private void track(String event, int restaurantId, String action) {
        try {
            JSONObject props = new JSONObject();
            JSONObjectExtensionsKt.safePut(props, "prompt", PROMPT);
            JSONObjectExtensionsKt.safePut(props, "rid", restaurantId);
            JSONObjectExtensionsKt.safePut(props, "action", action);
            mixPanelAdapter.getService().track(event, props);
        } catch (Exception e) {
            // Analytics failures never interrupt the dialog.
            Timber.e(e);
        }
    }
}
