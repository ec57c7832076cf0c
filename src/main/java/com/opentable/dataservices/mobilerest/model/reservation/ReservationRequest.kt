package com.opentable.dataservices.mobilerest.model.reservation

import com.opentable.models.Reservation

/**
 * Which reservation to load again: the restaurant and confirmation number with its token, and where
 * the diner is (for the distance shown; 0 when not known) and whether its invitation is wanted.
 */
class ReservationRequest @JvmOverloads constructor(
    val reservation: Reservation,
    latitude: Double? = null,
    longitude: Double? = null,
    val includeInvitation: Boolean = false
) {
    val latitude: Double = latitude ?: 0.0

    val longitude: Double = longitude ?: 0.0

    val rid: Int
        get() = reservation.restaurantId

    val confirmationNumber: Long
        get() = reservation.confirmationNumber

    val token: String?
        get() = reservation.token
}
