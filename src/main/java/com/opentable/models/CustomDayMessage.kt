package com.opentable.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import java.util.Date

/**
 * A message that the restaurant shows for searches between startDate and endDate.
 */
@Parcelize
data class CustomDayMessage(
    val customMessage: String? = null,
    val messageType: String? = null,
    val startDate: Date? = null,
    val endDate: Date? = null,
    val highlighted: Boolean = false
) : Parcelable
