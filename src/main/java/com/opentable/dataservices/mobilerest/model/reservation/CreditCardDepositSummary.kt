package com.opentable.dataservices.mobilerest.model.reservation

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** A deposit that the restaurant takes for a booking, and the texts that explain it. */
@Parcelize
data class CreditCardDepositSummary(
    var messageData: CreditCardMessage? = null
) : Parcelable
