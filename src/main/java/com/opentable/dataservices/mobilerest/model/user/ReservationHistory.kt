package com.opentable.dataservices.mobilerest.model.user

import android.os.Parcelable
import com.opentable.activities.restaurant.info.availabilityalerts.dto.AvailabilityAlertDto
import kotlinx.android.parcel.Parcelize

/**
 * The diner's reservations as the server lists them, upcoming and past, with how many there are
 * in all, the diner's saved availability alerts and the id that ties analytics to this listing.
 */
@Parcelize
data class ReservationHistory @JvmOverloads constructor(
    var history: ArrayList<ReservationHistoryItem>? = null,
    var totalCount: Int = 0,
    var alerts: ArrayList<AvailabilityAlertDto>? = null,
    var correlationId: String? = null
) : Parcelable {

    /** The listed reservation with this confirmation number at this restaurant, if any. */
    fun getHistoryItem(restaurantId: Int, confirmationNumber: Long): ReservationHistoryItem? =
        history?.firstOrNull { it.confirmationNumber == confirmationNumber && it.restaurant?.id == restaurantId }
}
