package com.opentable.models

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.opentable.dataservices.mobilerest.model.TicketDetails
import kotlinx.android.parcel.Parcelize

/** The purchase of a ticketed reservation: the experience bought and what was charged for it. */
@Parcelize
data class TicketTransaction(
    @SerializedName("experience") val experience: TicketDetails? = null,
    @SerializedName("chargeInformation") val chargeInformation: TicketChargeInformation? = null
) : Parcelable
