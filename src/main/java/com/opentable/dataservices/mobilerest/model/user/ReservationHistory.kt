package com.opentable.dataservices.mobilerest.model.user

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * The diner's reservations as the server lists them, upcoming and past, with how many there are
 * in all.
 */
@Parcelize
data class ReservationHistory(
    var history: ArrayList<ReservationHistoryItem>? = null,
    var totalCount: Int = 0
) : Parcelable {

    /** The listed reservation with this confirmation number at this restaurant, if any. */
    fun getHistoryItem(restaurantId: Int, confirmationNumber: Long): ReservationHistoryItem? =
        history?.firstOrNull { it.confirmationNumber == confirmationNumber && it.restaurant?.id == restaurantId }
}
