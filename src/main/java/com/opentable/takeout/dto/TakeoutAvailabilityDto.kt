package com.opentable.takeout.dto

import android.os.Parcelable
import com.opentable.dataservices.mobilerest.model.TimeSlot
import kotlinx.android.parcel.Parcelize

/** When the restaurant can next have a takeout order ready, and how long it takes to prepare one. */
@Parcelize
data class TakeoutAvailabilitySummaryDto(
    val firstAvailableTimeslot: TimeSlot? = null,
    val leadTime: Int = 0
) : Parcelable

/** Every pickup time the restaurant offers. */
data class TakeoutFullAvailabilityDto(
    val timeSlots: List<TimeSlot>? = null,
    val leadTime: Int = 0
)
