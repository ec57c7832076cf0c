package com.opentable.analytics.adapters;

import com.opentable.analytics.adapters.mixpanel.JSONObjectExtensionsKt;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * What a diner does with a restaurant's ticketed events, sent to Mixpanel.
 */
public class TicketingAnalyticsAdapter extends BaseOpenTableAnalyticsAdapter {

    public void trackGetDetailsClicked(int rid, Float price) {
        send("Ticket Details Tapped", rid, price);
    }

    public void trackTicketedTimeSlotClicked(int rid, Float price) {
        send("Ticketed Slot Tapped", rid, price);
    }

    /** The profile showed the ticketed-events note for this many events. */
    public void trackTicketingBlurbOnRestProfile(int numberOfEvents) {
        JSONObject props = new JSONObject();
        JSONObjectExtensionsKt.safePut(props, "events", numberOfEvents);
        track("Ticketed Events Shown", props);
    }

    private void send(String event, int rid, Float price) {
        JSONObject props = new JSONObject();
        JSONObjectExtensionsKt.safePut(props, "rid", rid);
        JSONObjectExtensionsKt.safePut(props, "price", price);
        track(event, props);
    }

    private void track(String event, JSONObject props) {
        try {
            mixPanelAdapter.getService().track(event, props);
        } catch (Exception e) {
            // Analytics failures never interrupt the screen.
            Timber.e(e);
        }
    }
}
