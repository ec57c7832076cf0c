package com.opentable.dataservices.mobilerest.model

import android.os.Parcelable
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability
import kotlinx.android.parcel.Parcelize

/**
 * One entry of a search answer: a restaurant with its availability at the searched time.
 */
@Parcelize
data class SearchAvailability(
    val restaurant: RestaurantAvailability? = null
) : Parcelable
