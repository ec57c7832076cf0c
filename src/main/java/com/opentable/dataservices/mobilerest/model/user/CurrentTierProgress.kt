/*
 * Holds a user's progress toward the current tier. Gson fills it from JSON through the serialized
 * names, and it moves between Android components as a Parcelable. writeToParcel and CREATOR must
 * agree on field order: two ints, then the Date.
 */
package com.opentable.dataservices.mobilerest.model.user

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

import java.util.Date

data class CurrentTierProgress(@SerializedName("requiredReservations") val requiredReservations: Int,
                               @SerializedName("completedReservations") val completedReservations: Int,
                               @SerializedName("windowEndDate") val windowEndDate: Date) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(requiredReservations)
        dest.writeInt(completedReservations)
        // Parcel has no writer for Date, so it goes through Java serialization and is cast back on
        // read.
        dest.writeSerializable(windowEndDate)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<CurrentTierProgress> = object : Parcelable.Creator<CurrentTierProgress> {
            override fun createFromParcel(parcel: Parcel): CurrentTierProgress {
                // Reads values in the order writeToParcel wrote them. Swapping the two readInt
                // calls would silently swap the required and completed counts.
                return CurrentTierProgress(
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readSerializable() as Date)
            }

            override fun newArray(size: Int): Array<CurrentTierProgress?> {
                return arrayOfNulls(size)
            }
        }
    }
}
