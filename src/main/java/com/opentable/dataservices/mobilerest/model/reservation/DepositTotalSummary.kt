package com.opentable.dataservices.mobilerest.model.reservation

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** The deposit asked for a booking and the total it comes to. */
@Parcelize
data class DepositTotalSummary(
    var deposit: Deposit? = null,
    var total: Deposit? = null
) : Parcelable
