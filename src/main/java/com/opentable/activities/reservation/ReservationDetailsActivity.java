/*
 * Hosts the reservation details fragment in one container and passes it this activity's intent
 * extras as they are. The two static builders fill those extras for the two ways into the screen.
 * The fragment is added only on a fresh start, because after recreation the fragment manager
 * brings back the one it had. A presenter component is made from the app component on first
 * request and reused after that.
 */
package com.opentable.activities.reservation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.opentable.R;
import com.opentable.activities.BaseActivity;
import com.opentable.analytics.models.AppPage;
import com.opentable.di.AppComponentHolder;
import com.opentable.di.PresenterComponent;
import com.opentable.models.Reservation;
import com.opentable.models.RestaurantOffer;
import com.opentable.mvp.PresenterComponentProvider;

/**
 * Shows one reservation: hosts ReservationDetailsFragment, which reads the reservation and how the
 * screen was reached from this activity's extras.
 */
public class ReservationDetailsActivity extends BaseActivity implements PresenterComponentProvider {

    private PresenterComponent component;

    /** From the diner's list of reservations (or anything else that shows a booked one). */
    public static Intent startFromProfile(Context context, Reservation reservation) {
        // Puts only the reservation and the source label. The confirmation-only extras are absent,
        // so the fragment gets fewer keys on this path.
        return new Intent(context, ReservationDetailsActivity.class)
                .putExtra("reservation", reservation)
                .putExtra("reservationDetailsSource", "Profile");
    }

    /** Right after booking: the post-booking popups show, and back leads home. */
    public static Intent startFromConfirmReservation(Context context, Reservation reservation, RestaurantOffer offer,
                                                     String replacedRestaurantName, boolean replacedPrioritySeating) {
        // Also marks the reservation as just completed and adds the offer, the replaced
        // reservation's restaurant name and its priority-seating flag. All of these reach the
        // fragment with the other extras.
        return new Intent(context, ReservationDetailsActivity.class)
                .putExtra("reservation", reservation)
                .putExtra("reservationOffer", offer)
                .putExtra("reservationDetailsSource", "Confirmation")
                .putExtra("reservationCompleted", true)
                .putExtra("existingReservationRestaurantName", replacedRestaurantName)
                .putExtra("existingReservationWasPrioritySeating", replacedPrioritySeating);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation_details);
        // A non-null saved state means the earlier fragment is restored. Adding another here would
        // put a second copy into the container.
        if (savedInstanceState == null) {
            Fragment details = ReservationDetailsFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.reservation_details_fragment_container, details)
                    .commit();
        }
    }

    @Override
    public PresenterComponent getComponent() {
        // Built on the first call and cached, so every caller during this activity's life gets the
        // same component.
        if (component == null) {
            component = AppComponentHolder.INSTANCE.getAppComponent().presenterComponent();
        }
        return component;
    }

    @Override
    public AppPage appPage() {
        return AppPage.UPCOMING_RESERVATION;
    }
}
