/*
 * Parcelable takeout order bundling line items, order number, currency, totals and card so it can
 * pass between Android components. Nested items, totals and card are written by their own
 * writeToParcel and read back through their CREATORs in the same order.
 */
package com.opentable.takeout.dto

import android.os.Parcel
import android.os.Parcelable

data class TakeoutOrder(val items: List<TakeoutItem>?,
                        val orderNumber: String?,
                        val currency: String?,
                        val totals: TakeoutTotals?,
                        val card: TakeoutCard) : Parcelable {

    companion object CREATOR : Parcelable.Creator<TakeoutOrder> {
        override fun createFromParcel(parcel: Parcel): TakeoutOrder {
            return TakeoutOrder(parcel)
        }

        override fun newArray(size: Int): Array<TakeoutOrder?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads a presence flag, then the item count, then that many TakeoutItems, mirroring the items
     * block of writeToParcel.
     */
    private constructor(parcel: Parcel) : this(
            if (parcel.readInt() != 0) arrayListOf<TakeoutItem>().apply {
                var size = parcel.readInt()
                while (size != 0) {
                    add(TakeoutItem.createFromParcel(parcel))
                    size--
                }
            } else null,
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) TakeoutTotals.createFromParcel(parcel) else null,
            TakeoutCard.createFromParcel(parcel))

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

        if (items != null) {
            parcel.writeInt(1)
            parcel.writeInt(items.size)
            items.forEach {
                item -> item.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }

        parcel.writeString(orderNumber)
        parcel.writeString(currency)

        // Totals get a presence flag because the field is nullable; flag 0 leaves nothing further
        // for the reader to consume.
        if (totals != null) {
            parcel.writeInt(1)
            totals.writeToParcel(parcel,0)
        } else {
            parcel.writeInt(0)
        }

        // Written last with no flag, matching the final read in the Parcel constructor.
        card.writeToParcel(parcel, 0)
    }

}
