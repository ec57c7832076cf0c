/*
 * Parcelable card summary holding a card type and last four digits, written and read as two
 * strings.
 */
package com.opentable.takeout.dto

import android.os.Parcel
import android.os.Parcelable

data class TakeoutCard(val type: String? = null, val last4: String? = null) : Parcelable {

    companion object CREATOR : Parcelable.Creator<TakeoutCard> {
        override fun createFromParcel(parcel: Parcel): TakeoutCard {
            return TakeoutCard(parcel)
        }

        override fun newArray(size: Int): Array<TakeoutCard?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads in the same order writeToParcel writes; swapping them would swap type and last4.
     */
    private constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString())

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(last4)
    }

}
