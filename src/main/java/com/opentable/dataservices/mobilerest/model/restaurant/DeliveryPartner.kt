package com.opentable.dataservices.mobilerest.model.restaurant

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** A delivery service that brings the restaurant's food, and where to order from it. */
@Parcelize
data class DeliveryPartner(
    val name: String? = null,
    val url: String? = null,
    val available: Boolean? = null
) : Parcelable
