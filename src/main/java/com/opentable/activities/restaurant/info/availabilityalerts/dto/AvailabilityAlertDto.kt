/*
 * Carries an alert between screens as a Parcelable and to the server through Gson, with JSON names
 * fixed by the SerializedName annotations. Dates are parceled as epoch milliseconds, with -1
 * standing for null. createFromParcel reads the fields in the same order that writeToParcel writes
 * them.
 */
package com.opentable.activities.restaurant.info.availabilityalerts.dto

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.opentable.models.Restaurant
import java.util.Date

/**
 * A diner's availability alert: tell me when a table for this party frees up at this restaurant
 * between the start and end time.
 */
data class AvailabilityAlertDto(
    @SerializedName("alertId")
    var alertId: String? = null,
    @SerializedName("restaurant")
    var restaurant: Restaurant? = null,
    @SerializedName("partySize")
    var partySize: Int = 0,
    @SerializedName("startDateTime")
    var startDateTime: Date? = null,
    @SerializedName("endDateTime")
    var endDateTime: Date? = null,
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(alertId)
        dest.writeParcelable(restaurant, flags)
        dest.writeInt(partySize)
        // A null date is written as -1; the reader turns any negative value back into null.
        dest.writeLong(startDateTime?.time ?: -1L)
        dest.writeLong(endDateTime?.time ?: -1L)
    }

    companion object CREATOR : Parcelable.Creator<AvailabilityAlertDto> {
        /**
         * The arguments must follow the write order above, or every later field is read from the
         * wrong place.
         */
        override fun createFromParcel(parcel: Parcel) = AvailabilityAlertDto(
            parcel.readString(),
            parcel.readParcelable(Restaurant::class.java.classLoader),
            parcel.readInt(),
            parcel.readLong().takeIf { it >= 0 }?.let { Date(it) },
            parcel.readLong().takeIf { it >= 0 }?.let { Date(it) },
        )

        override fun newArray(size: Int): Array<AvailabilityAlertDto?> = arrayOfNulls(size)
    }
}
