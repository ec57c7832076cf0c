package com.opentable.dataservices.mobilerest.model.reservation

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** How many tickets of one ticket type a booking takes. */
@Parcelize
data class SelectedTicket(
    var ticketTypeId: String? = null,
    var quantity: Int = 0
) : Parcelable
