package com.opentable.dataservices.mobilerest.model.reservation

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** The ticketed experience a booking is for, at its version, with the tickets taken. */
@Parcelize
data class TicketExperience(
    var ticketExperienceId: Int = 0,
    var versionId: Int = 0,
    var tickets: List<SelectedTicket>? = null
) : Parcelable
