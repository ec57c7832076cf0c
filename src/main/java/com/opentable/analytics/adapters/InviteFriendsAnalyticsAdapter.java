/*
 * All three public methods go through one private track, so every event has the same shape. It
 * carries restaurant id and party size when a reservation is given, and an answer value that is
 * set only for an RSVP. Failures are logged and go no further.
 */
package com.opentable.analytics.adapters;

import com.opentable.analytics.adapters.mixpanel.JSONObjectExtensionsKt;
import com.opentable.models.Reservation;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * Inviting friends to a reservation (the invite tap, its goal) and a guest's answer to an
 * invitation, sent to Mixpanel.
 */
public class InviteFriendsAnalyticsAdapter extends BaseOpenTableAnalyticsAdapter {

    public void trackInviteGuestsTapped(Reservation reservation) {
        track("Invite Guests Tapped", reservation, null);
    }

    public void trackInviteTappedGoal() {
        // The goal has no reservation, so only the answer key is passed, and it is null here.
        track("Invite Tapped Goal", null, null);
    }

    public void trackInvitationRsvp(Reservation reservation, boolean accepted) {
        // accepted sends Accepted; anything else sends Declined.
        track("Invitation RSVP", reservation, accepted ? "Accepted" : "Declined");
    }

    private void track(String event, Reservation reservation, String answer) {
        try {
            JSONObject props = new JSONObject();
            // A null reservation skips both reservation keys instead of failing.
            if (reservation != null) {
                JSONObjectExtensionsKt.safePut(props, "rid", reservation.getRestaurantId());
                JSONObjectExtensionsKt.safePut(props, "partySize", reservation.getPartySize());
            }
            JSONObjectExtensionsKt.safePut(props, "answer", answer);
            mixPanelAdapter.getService().track(event, props);
        } catch (Exception e) {
            // Analytics failures never interrupt inviting.
            Timber.e(e);
        }
    }
}
