/*
 * Extension helpers that wrap a reservation or an alert in its list item. They also read the value
 * back out of an item, giving null when the item is another kind.
 */
@file:JvmName("ReservationItemKt")

package com.opentable.activities.reservations

import com.opentable.activities.restaurant.info.availabilityalerts.dto.AvailabilityAlertDto
import com.opentable.models.Reservation

fun Reservation.toAdapterItem() = ReservationItem.Reservation(this)

fun AvailabilityAlertDto.toAdapterItem() = ReservationItem.Alert(this)

val ReservationItem.reservation
    get() = (this as? ReservationItem.Reservation)?.reservation

val ReservationItem.alert
    get() = (this as? ReservationItem.Alert)?.alert
