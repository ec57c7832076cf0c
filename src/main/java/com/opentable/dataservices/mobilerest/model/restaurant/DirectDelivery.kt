package com.opentable.dataservices.mobilerest.model.restaurant

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** How a restaurant takes orders itself: its ordering partner's page, or by phone. */
@Parcelize
data class DirectDelivery(
    val orderUrl: String? = null,
    val partner: String? = null,
    val callForDelivery: Boolean = false
) : Parcelable
