/*
 * Parcelable menu modifier holding an optional id and name, nested inside TakeoutItem parcels
 * through its CREATOR.
 */
package com.opentable.takeout.dto

import android.os.Parcel
import android.os.Parcelable

data class TakeoutModifier(val id: String? = null, val name: String? = null) : Parcelable {

    companion object CREATOR : Parcelable.Creator<TakeoutModifier> {
        override fun createFromParcel(parcel: Parcel): TakeoutModifier {
            return TakeoutModifier(parcel)
        }

        override fun newArray(size: Int): Array<TakeoutModifier?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads id then name, matching writeToParcel; TakeoutItem relies on this fixed two-string
     * layout when reading modifiers in sequence.
     */
    private constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString())

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
    }
}
