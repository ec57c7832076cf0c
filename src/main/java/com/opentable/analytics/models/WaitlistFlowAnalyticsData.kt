/*
 * Carries three flags recording which parts of the waitlist flow were shown. Gson can serialize it
 * under the SerializedName keys, and it can be passed through a Parcel. writeToParcel writes each
 * flag as the int 1 or 0, and CREATOR reads them back in the same order, so the two must change
 * together. getSessionKeyFor builds a key from a fixed prefix and an rid.
 */
package com.opentable.analytics.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Keeps track of various views in Waitlist Flow.
 */
data class WaitlistFlowAnalyticsData(
    @field:SerializedName("fullWaitlistViewed") var fullWaitlistViewed: Boolean = false,
    @field:SerializedName("waitlistSlotDisplayed") var waitlistSlotDisplayed: Boolean = false,
    @field:SerializedName("reservationSlotsDisplayed") var reservationSlotsDisplayed: Boolean = false
) : Parcelable {

    /**
     * Has one value per flag, listed in the same order as the constructor parameters.
     */
    enum class Property {
        FULL_WAITLIST_VIEWED,
        WAITLIST_SLOT_DISPLAYED,
        RESERVATION_SLOT_DISPLAYED
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(if (fullWaitlistViewed) 1 else 0)
        out.writeInt(if (waitlistSlotDisplayed) 1 else 0)
        out.writeInt(if (reservationSlotsDisplayed) 1 else 0)
    }

    companion object {
        private const val SESSION_KEY = "online-waitlist-flow-data"

        /**
         * Any nonzero int reads as true. For example, the ints 1, 0, 1 give fullWaitlistViewed
         * true, waitlistSlotDisplayed false and reservationSlotsDisplayed true.
         */
        @JvmField val CREATOR = object : Parcelable.Creator<WaitlistFlowAnalyticsData> {
            override fun createFromParcel(parcel: Parcel): WaitlistFlowAnalyticsData {
                var fw = parcel.readInt() != 0
                var ws = parcel.readInt() != 0
                var rd = parcel.readInt() != 0
                return WaitlistFlowAnalyticsData(fullWaitlistViewed = fw, waitlistSlotDisplayed = ws, reservationSlotsDisplayed = rd)
            }

            override fun newArray(size: Int): Array<WaitlistFlowAnalyticsData?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun getSessionKeyFor(rid: Long) : String {
            // For rid 42 this yields "online-waitlist-flow-data-42".
            return "${SESSION_KEY}-$rid"
        }

    }
}
