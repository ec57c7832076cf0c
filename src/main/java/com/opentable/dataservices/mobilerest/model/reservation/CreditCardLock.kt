package com.opentable.dataservices.mobilerest.model.reservation

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** The card that holds a booking: the processor's customer and payment ids and the card's last digits. */
@Parcelize
data class CreditCardLock(
    var customerId: String? = null,
    var paymentId: String? = null,
    var last4: String? = null,
    var httpStatus: String? = null,
    var hash: String? = null,
    var time: String? = null
) : Parcelable
