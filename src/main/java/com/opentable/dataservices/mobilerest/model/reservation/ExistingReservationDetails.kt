package com.opentable.dataservices.mobilerest.model.reservation

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** The diner's reservation that a new booking replaces (sent with an override). */
@Parcelize
data class ExistingReservationDetails(
    var confirmationNumber: String? = null,
    var reservationId: String? = null,
    var rid: String? = null,
    var confirmationToken: String? = null,
    var restaurantName: String? = null,
    var prioritySeating: Boolean = false
) : Parcelable
