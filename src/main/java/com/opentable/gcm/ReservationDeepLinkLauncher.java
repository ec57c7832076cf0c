package com.opentable.gcm;

import android.app.Activity;

import com.opentable.activities.reservation.ReservationDetailsActivity;
import com.opentable.fcm.ReservationDeepLinkProperties;
import com.opentable.helpers.UserDetailManager;
import com.opentable.models.Reservation;

/**
 * Opens the reservation that a push or a notification names (its restaurant and confirmation
 * number), from the diner's reservations, over the given screen; one the diner doesn't hold opens
 * nothing.
 */
public class ReservationDeepLinkLauncher {
    private final Activity activity;

    public ReservationDeepLinkLauncher(Activity activity) {
        this.activity = activity;
    }

    public void start(ReservationDeepLinkProperties props) {
        for (Reservation reservation : UserDetailManager.get().getUser().getLegacyReservations()) {
            if (reservation.getRestaurantId() == props.getRid()
                    && String.valueOf(reservation.getConfirmationNumber()).equals(props.getConfNumber())) {
                activity.startActivity(ReservationDetailsActivity.startFromProfile(activity, reservation));
                return;
            }
        }
    }
}
