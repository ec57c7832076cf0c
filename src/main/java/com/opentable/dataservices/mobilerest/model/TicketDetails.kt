package com.opentable.dataservices.mobilerest.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A ticketed experience that a time slot books.
 */
@Parcelize
data class TicketDetails(
    val experienceId: Int = 0,
    val versionId: Int = 0,
    val title: String? = null,
    val description: String? = null,
    val currency: String? = null,
    val ticketTypes: List<TicketType>? = null
) : Parcelable
