package com.opentable.dataservices.mobilerest.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * The partner that an availability request is made for.
 */
@Parcelize
data class PartnerAttribution(
    val partnerId: String? = null
) : Parcelable
