package com.opentable.dataservices.mobilerest.model.reservation

import com.opentable.models.Reservation

/**
 * Which reservation to load again: the restaurant and confirmation number with its token, and where
 * the diner is (for the distance shown) and whether its invitation is wanted.
 */
class ReservationRequest @JvmOverloads constructor(
    val reservation: Reservation,
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val includeInvitation: Boolean = false
) {
    val rid: Int
        get() = reservation.restaurantId

    val confirmationNumber: Long
        get() = reservation.confirmationNumber

    val token: String?
        get() = reservation.token
}
