package com.opentable.activities.restaurant.info.availabilityalerts.dto

import android.os.Parcel
import android.os.Parcelable
import com.opentable.models.Restaurant
import java.util.Date

/**
 * A saved availability alert: the diner is told when a table for partySize frees up at the
 * restaurant between startDateTime and endDateTime. Only the fields the reservations list reads
 * (issue 5 owns the alert screens).
 */
class AvailabilityAlertDto(
    var restaurant: Restaurant? = null,
    var partySize: Int = 0,
    var startDateTime: Date? = null,
    var endDateTime: Date? = null
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(restaurant, flags)
        dest.writeInt(partySize)
        dest.writeLong(startDateTime?.time ?: -1)
        dest.writeLong(endDateTime?.time ?: -1)
    }

    companion object CREATOR : Parcelable.Creator<AvailabilityAlertDto> {
        override fun createFromParcel(parcel: Parcel) = AvailabilityAlertDto(
            parcel.readParcelable(Restaurant::class.java.classLoader),
            parcel.readInt(),
            parcel.readLong().takeIf { it >= 0 }?.let { Date(it) },
            parcel.readLong().takeIf { it >= 0 }?.let { Date(it) }
        )

        override fun newArray(size: Int): Array<AvailabilityAlertDto?> = arrayOfNulls(size)
    }
}
