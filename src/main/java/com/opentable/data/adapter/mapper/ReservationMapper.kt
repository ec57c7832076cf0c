package com.opentable.data.adapter.mapper

import com.opentable.dataservices.mobilerest.model.user.ReservationHistoryItem
import com.opentable.models.Reservation

/** Turns the server's reservation history entries into the app's reservations. */
class ReservationMapper {

    fun mapToReservation(item: ReservationHistoryItem, userEmail: String?): Reservation =
        Reservation.createFromJsonResponseObject(item, userEmail)
}
