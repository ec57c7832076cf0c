package com.opentable.dataservices.mobilerest.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import java.util.Date

/**
 * A day on which an experience can be booked.
 */
@Parcelize
data class ExperienceAvailability(
    val date: Date? = null
) : Parcelable
