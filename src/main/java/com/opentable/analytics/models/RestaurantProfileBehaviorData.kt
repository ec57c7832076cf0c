package com.opentable.analytics.models

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

/**
 * How the diner used a restaurant profile before booking: taps on it and how far it was scrolled,
 * against the height of its content when last measured. It travels with the booking.
 */
@Keep
@Parcelize
data class RestaurantProfileBehaviorData(
    var tapCount: Int = 0,
    var maxScrollDistance: Int = 0,
    var maxMeasuredHeight: Int = 0,
) : Parcelable {

    fun onTap() {
        tapCount++
    }
}
