package com.opentable.contactpicker.data

import android.os.Parcel
import android.os.Parcelable

/**
 * Parcelable phone number with digits, a country id and a type code. The number, countryId and
 * type order must match between write and read, because DeviceContact writes one straight into its
 * own parcel.
 */
data class DevicePhoneNumber (
    override val number: String? = null, // e.g. "1234435678"
    override val countryId: String? = null,
    override val type: Int
) : Parcelable, ContactPhoneNumber {

    companion object CREATOR : Parcelable.Creator<DevicePhoneNumber> {
        override fun createFromParcel(parcel: Parcel): DevicePhoneNumber {
            return DevicePhoneNumber(
                parcel.readString(),
                parcel.readString(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<DevicePhoneNumber?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(number)
        parcel.writeString(countryId)
        parcel.writeInt(type)
    }

}
