/*
 * Holds four optional money amounts (sub-total, tip, tax and total) as Long values and makes them
 * Parcelable so they can be passed between components. writeToParcel and CREATOR.createFromParcel
 * must agree on field order and on the flag-then-value layout, because a Parcel carries no field
 * names.
 */
package com.opentable.takeout.dto

import android.os.Parcel
import android.os.Parcelable

data class TakeoutTotals(
    val subTotal: Long? = null,
    val tip: Long? = null,
    val tax: Long? = null,
    val total: Long? = null
) : Parcelable {
    override fun describeContents() = 0

    // Each nullable value is written as a presence flag followed by the value
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (subTotal != null) {
            dest.writeInt(1)
            dest.writeLong(subTotal)
        } else {
            dest.writeInt(0)
        }
        if (tip != null) {
            dest.writeInt(1)
            dest.writeLong(tip)
        } else {
            dest.writeInt(0)
        }
        if (tax != null) {
            dest.writeInt(1)
            dest.writeLong(tax)
        } else {
            dest.writeInt(0)
        }
        if (total != null) {
            dest.writeInt(1)
            dest.writeLong(total)
        } else {
            dest.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<TakeoutTotals> {
        override fun createFromParcel(parcel: Parcel): TakeoutTotals {
            // Reads the fields in the same order writeToParcel wrote them. A flag of 0 gives null
            // and skips the long, so a null tip uses only one int before tax is read.
            return TakeoutTotals(
                if (parcel.readInt() != 0) parcel.readLong() else null,
                if (parcel.readInt() != 0) parcel.readLong() else null,
                if (parcel.readInt() != 0) parcel.readLong() else null,
                if (parcel.readInt() != 0) parcel.readLong() else null
            )
        }

        override fun newArray(size: Int): Array<TakeoutTotals?> = arrayOfNulls(size)
    }
}
