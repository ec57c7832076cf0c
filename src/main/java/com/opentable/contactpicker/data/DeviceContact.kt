/*
 * Parcelable device contact with an id, an optional phone number, email and display name.
 * writeToParcel and CREATOR.createFromParcel must keep the same field order, because a parcel
 * carries no field names.
 */
package com.opentable.contactpicker.data

import android.os.Parcel
import android.os.Parcelable

data class DeviceContact(
    val id: String,
    override val phoneNumber : DevicePhoneNumber?,
    override val email: String?,
    override val name: String?
) : Contact, Parcelable {
    companion object CREATOR : Parcelable.Creator<DeviceContact> {
        override fun createFromParcel(parcel: Parcel): DeviceContact {
            return DeviceContact(
                parcel.readString()!!,
                if (parcel.readInt() != 0) DevicePhoneNumber.CREATOR.createFromParcel(parcel) else null,
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<DeviceContact?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)

        // A 1 or 0 flag comes before the optional phone number, so the reader knows whether the
        // number's fields follow.
        if (phoneNumber != null) {
            parcel.writeInt(1)
            phoneNumber.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeString(email)
        parcel.writeString(name)
    }
}
