/*
 * Parcelable holder for a partner's optional id and name, written and restored field by field so
 * it can be passed through a Parcel.
 */
package com.opentable.dataservices.mobilerest.model.reservation

import android.os.Parcel
import android.os.Parcelable

data class PremiumAccessPartner(val id : String?, val name : String?) : Parcelable {
    /**
     * Reads id and then name, the same order writeToParcel writes them; swapping either side would
     * mix up the two fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
      return 0 
    }

    companion object CREATOR : Parcelable.Creator<PremiumAccessPartner> {
        override fun createFromParcel(parcel: Parcel): PremiumAccessPartner {
            return PremiumAccessPartner(parcel)
        }

        override fun newArray(size: Int): Array<PremiumAccessPartner?> {
            return arrayOfNulls(size)
        }
    }
}
