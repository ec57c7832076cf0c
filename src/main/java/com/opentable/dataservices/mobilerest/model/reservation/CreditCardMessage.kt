package com.opentable.dataservices.mobilerest.model.reservation

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** The texts of a deposit: the policy shown before the visit and the note on the confirmation. */
@Parcelize
data class CreditCardMessage(
    var preVisitPolicyMessage: String? = null,
    var confirmationMessage: String? = null
) : Parcelable
