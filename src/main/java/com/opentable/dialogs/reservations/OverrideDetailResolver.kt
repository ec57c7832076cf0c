package com.opentable.dialogs.reservations

import android.content.Context
import com.opentable.R
import com.opentable.dataservices.mobilerest.model.reservation.ReservationType
import com.opentable.dataservices.mobilerest.model.user.ReservationHistoryItem
import com.opentable.models.Restaurant

/**
 * The override dialog's explanation: what happens to the diner's reservation (or waitlist place)
 * when the new booking at the current restaurant replaces it.
 */
class OverrideDetailResolver(
    private val context: Context?,
    private val previousReservation: ReservationHistoryItem?,
    private val currentRestaurant: Restaurant?,
    private val currentReservationType: ReservationType?
) {

    private val previousName: String
        get() = previousReservation?.restaurant?.name ?: ""

    private val currentName: String
        get() = currentRestaurant?.name ?: ""

    /** For a reservation held: it is cancelled when the new one is booked. */
    val reservationOverrideMessage: String
        get() = context?.getString(
            if (currentReservationType == ReservationType.RemoteWaitlist) R.string.booking_override_reservation_by_waitlist
            else R.string.booking_override_reservation, previousName, currentName
        ) ?: ""

    /** For a waitlist place held: the diner leaves that waitlist. */
    val waitlistOverrideMessage: String
        get() = context?.getString(R.string.booking_override_waitlist, previousName, currentName) ?: ""
}
