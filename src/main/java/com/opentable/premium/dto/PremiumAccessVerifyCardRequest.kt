/*
 * Wraps one non-null token string as a Parcelable request object.
 */
package com.opentable.premium.dto

import android.os.Parcel
import android.os.Parcelable

data class PremiumAccessVerifyCardRequest (
    val stripeToken: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(stripeToken)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<PremiumAccessVerifyCardRequest> = object : Parcelable.Creator<PremiumAccessVerifyCardRequest> {
            override fun createFromParcel(source: Parcel): PremiumAccessVerifyCardRequest {
                // The non-null assertion throws if the parcel holds null where the token is
                // expected, so writers must always supply a real string.
                val stripeToken = source.readString()!!
                return PremiumAccessVerifyCardRequest(stripeToken)
            }

            override fun newArray(size: Int): Array<PremiumAccessVerifyCardRequest?> {
                return arrayOfNulls(size)
            }
        }
    }
}
