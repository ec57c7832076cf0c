package com.opentable.gcm;

import android.app.Activity;
import android.database.DataSetObserver;

import com.opentable.activities.reservation.ReservationDetailsActivity;
import com.opentable.dataservices.mobilerest.adapter.ReservationAdapter;
import com.opentable.dataservices.mobilerest.model.reservation.ReservationRequest;
import com.opentable.fcm.ReservationDeepLinkProperties;
import com.opentable.helpers.UserDetailManager;
import com.opentable.models.Reservation;
import com.opentable.models.User;

/**
 * Opens the reservation that a push or a notification names (its restaurant and confirmation
 * number) over the given screen: the diner's own copy when held, else the one the server gives, as
 * the reservation's details load it; one the server doesn't give the diner opens nothing.
 */
public class ReservationDeepLinkLauncher {
    private final Activity activity;

    public ReservationDeepLinkLauncher(Activity activity) {
        this.activity = activity;
    }

    public void start(ReservationDeepLinkProperties props) {
        final User user = UserDetailManager.get().getUser();
        for (Reservation reservation : user.getLegacyReservations()) {
            if (reservation.getRestaurantId() == props.getRid()
                    && String.valueOf(reservation.getConfirmationNumber()).equals(props.getConfNumber())) {
                activity.startActivity(ReservationDetailsActivity.startFromProfile(activity, reservation));
                return;
            }
        }
        Reservation wanted = new Reservation();
        wanted.setRestaurantId(props.getRid());
        wanted.setConfirmationNumber(Long.parseLong(props.getConfNumber()));
        final ReservationAdapter adapter = new ReservationAdapter(new ReservationRequest(wanted));
        adapter.registerObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                if (adapter.getResult() != null) {
                    Reservation reservation = Reservation.createFromJsonResponseObject(adapter.getResult(), user.getEmail());
                    activity.startActivity(ReservationDetailsActivity.startFromProfile(activity, reservation));
                }
            }
        });
        adapter.fetchResponse();
    }
}
