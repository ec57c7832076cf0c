package com.opentable.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * How many diners looked at a restaurant recently.
 */
@Parcelize
data class BookingStatistics(
    val recentViews: Int = 0
) : Parcelable
