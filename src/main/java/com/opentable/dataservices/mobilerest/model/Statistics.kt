package com.opentable.dataservices.mobilerest.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * The ratings of a review, each 1 to 5 or null when not given.
 */
@Parcelize
data class Statistics(
    var overallRating: Float? = null,
    var foodRating: Float? = null,
    var serviceRating: Float? = null,
    var ambienceRating: Float? = null,
    var valueRating: Float? = null,
    var noiseRating: Float? = null
) : Parcelable
