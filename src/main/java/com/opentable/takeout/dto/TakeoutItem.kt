/*
 * Parcelable takeout line item with optional quantity, price, total and modifiers. Nullable
 * numbers and the modifier list are written as an int presence flag followed by the value, and the
 * private Parcel constructor reads fields back in exactly the order writeToParcel writes them, so
 * both must change together.
 */
package com.opentable.takeout.dto

import android.os.Parcel
import android.os.Parcelable

data class TakeoutItem(val id: String,
                       val quantity: Long? = null,
                       val price: Long? = null,
                       val total: Long? = null,
                       val name: String? = null,
                       val description: String? = null,
                       val modifiers: List<TakeoutModifier>?
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<TakeoutItem> {
        override fun createFromParcel(parcel: Parcel): TakeoutItem {
            return TakeoutItem(parcel)
        }

        override fun newArray(size: Int): Array<TakeoutItem?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Each readInt here consumes a presence flag; a nonzero flag means the following long or list
     * was written.
     */
    private constructor(parcel: Parcel) : this(
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readLong() else null,
            if (parcel.readInt() != 0) parcel.readLong() else null,
            if (parcel.readInt() != 0) parcel.readLong() else null,
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) arrayListOf<TakeoutModifier>().apply {
                // Modifier count written before the list; each pass reads one TakeoutModifier, so
                // an empty list reads count 0 and adds nothing.
                var size = parcel.readInt()
                while (size != 0) {
                    add(TakeoutModifier.createFromParcel(parcel))
                    size--
                }
            } else null)

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Layout: id, flag and long for quantity, price and total, name, description, then flag, count
     * and modifiers.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        if (quantity != null) {
            parcel.writeInt(1)
            parcel.writeLong(quantity)
        } else {
            parcel.writeInt(0)
        }

        if (price != null) {
            parcel.writeInt(1)
            parcel.writeLong(price)
        } else {
            parcel.writeInt(0)
        }

        if (total != null) {
            parcel.writeInt(1)
            parcel.writeLong(total)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeString(name)
        parcel.writeString(description)

        // A null list writes only flag 0, so the reader gets null rather than an empty list.
        if (modifiers != null) {
            parcel.writeInt(1)
            parcel.writeInt(modifiers.size)
            modifiers.forEach {
                modifier -> modifier.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }

    }

}
