package com.opentable.dataservices.mobilerest.model.reservation

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** An amount in minor units of its currency: quantity units at unitAmount, totalAmount in all. */
@Parcelize
data class Deposit(
    var currency: String? = null,
    var quantity: Int = 0,
    var unitAmount: Long? = null,
    var totalAmount: Long? = null
) : Parcelable
