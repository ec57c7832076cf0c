package com.opentable.dataservices.mobilerest.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * One kind of ticket of a ticketed experience, with its prices in currency units.
 */
@Parcelize
data class TicketType(
    val id: String? = null,
    val name: String? = null,
    val formattedPricePerCover: Float = 0f,
    val formattedTotalPrice: Float? = null
) : Parcelable
