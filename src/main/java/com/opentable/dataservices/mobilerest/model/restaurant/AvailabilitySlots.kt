package com.opentable.dataservices.mobilerest.model.restaurant

import android.os.Parcelable
import com.opentable.dataservices.mobilerest.model.TimeSlot
import kotlinx.android.parcel.Parcelize
import java.util.Date

/**
 * The time slots of one day around the requested time, and the restaurant's messages for that day.
 */
@Parcelize
data class AvailabilitySlots(
    var dateTime: Date? = null,
    var timeSlots: List<TimeSlot>? = null,
    var dateMessages: List<DateMessage>? = null
) : Parcelable {

    /** Whether some slot of the day can be booked with an offer. */
    fun hasOffers(): Boolean = timeSlots?.any { it.hasOffers() } == true

    /** A message the restaurant shows for the searched day. */
    @Parcelize
    data class DateMessage(
        val message: String? = null,
        val type: String? = null
    ) : Parcelable
}
