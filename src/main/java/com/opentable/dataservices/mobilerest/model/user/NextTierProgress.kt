/*
 * Holds a user's progress toward the next tier, including when that progress expires. Gson fills
 * it from JSON through the serialized names, and it moves between Android components as a
 * Parcelable. writeToParcel and CREATOR must keep one order: required count, completed count,
 * window end date, expiration date.
 */
package com.opentable.dataservices.mobilerest.model.user

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

import java.util.Date

data class NextTierProgress(@SerializedName("requiredReservations") val requiredReservations: Int,
                            @SerializedName("completedReservations") val completedReservations: Int,
                            @SerializedName("windowEndDate") val windowEndDate: Date,
                            @SerializedName("expirationDate") val expirationDate: Date) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(requiredReservations)
        dest.writeInt(completedReservations)
        dest.writeSerializable(windowEndDate)
        // Both dates are written as Serializable because Parcel has no Date writer. The reader
        // must take them in this same order.
        dest.writeSerializable(expirationDate)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<NextTierProgress> = object : Parcelable.Creator<NextTierProgress> {
            override fun createFromParcel(parcel: Parcel): NextTierProgress {
                // Each read consumes the next value in write order. The first readSerializable is
                // the window end date and the second is the expiration date, so reordering them
                // would mix up the two dates.
                return NextTierProgress(
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readSerializable() as Date,
                        parcel.readSerializable() as Date)
            }

            override fun newArray(size: Int): Array<NextTierProgress?> {
                return arrayOfNulls(size)
            }
        }
    }
}
