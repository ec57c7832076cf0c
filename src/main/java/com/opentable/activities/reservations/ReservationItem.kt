/*
 * Models the rows of the reservations list: section headers, reservations and availability alerts.
 * Each subclass reports its view type and can be written to a Parcel and rebuilt from one. For
 * each subclass, the CREATOR must read values in the same order that writeToParcel wrote them.
 */
package com.opentable.activities.reservations

import android.os.Parcel
import android.os.Parcelable
import com.opentable.activities.restaurant.info.availabilityalerts.dto.AvailabilityAlertDto

/**
 * Sealed class representing the items in [ReservationsAdapter].
 */
sealed class ReservationItem : Parcelable {

    /**
     * Each subclass returns one of the VIEW_TYPE constants below, so callers can pick a row layout
     * without checking the subclass.
     */
    abstract val viewType: Int

    companion object {
        const val VIEW_TYPE_HEADER = 0
        const val VIEW_TYPE_RESERVATION = 1
        const val VIEW_TYPE_ALERT = 2

        const val KEY_TYPE_RESERVATIONS = 0
        const val KEY_TYPE_ALERTS = 1
    }

    /**
     * The size is mutable and defaults to 0. A header is parcelled as its type's name, followed by
     * the size.
     */
    class Header(val type: Type, var size: Int = 0) : ReservationItem() {
        override fun describeContents() = 0

        override val viewType: Int
            get() = VIEW_TYPE_HEADER

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(type.name)
            dest.writeInt(size)
        }

        enum class Type {
            UPCOMING_RESERVATION,
            PAST_RESERVATION,
            ALERT
        }

        companion object CREATOR : Parcelable.Creator<Header> {
            override fun createFromParcel(parcel: Parcel): Header {
                // Reads the name and then the size, matching writeToParcel. valueOf throws if the
                // name is not a Type constant, and !! throws on a null string.
                return Header(Header.Type.valueOf(parcel.readString()!!), parcel.readInt())
            }

            override fun newArray(size: Int): Array<Header?> {
                return arrayOfNulls(size)
            }
        }
    }

    class Reservation(val reservation: com.opentable.models.Reservation) : ReservationItem() {
        override fun describeContents() = 0

        override val viewType: Int
            get() = VIEW_TYPE_RESERVATION

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(reservation, flags)
        }

        companion object CREATOR : Parcelable.Creator<Reservation> {
            override fun createFromParcel(parcel: Parcel): Reservation {
                // The reservation is read back with this class's class loader. If the parcel holds
                // null, !! throws.
                return Reservation(
                    parcel.readParcelable<com.opentable.models.Reservation>(Reservation::class.java.classLoader)!!
                )
            }

            override fun newArray(size: Int): Array<Reservation?> {
                return arrayOfNulls(size)
            }
        }
    }

    class Alert(val alert: AvailabilityAlertDto) : ReservationItem() {
        override fun describeContents() = 0

        override val viewType: Int
            get() = VIEW_TYPE_ALERT

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The alert writes its own fields straight into this parcel, always with flags 0.
            // createFromParcel then hands the same parcel to AvailabilityAlertDto.CREATOR to read
            // them back.
            alert.writeToParcel(dest, 0)
        }

        companion object CREATOR : Parcelable.Creator<Alert> {
            override fun createFromParcel(parcel: Parcel): Alert {
                return Alert(AvailabilityAlertDto.CREATOR.createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<Alert?> {
                return arrayOfNulls(size)
            }
        }
    }
}
