package com.opentable.dataservices.mobilerest.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * What a search's results can be refined by.
 */
@Parcelize
data class Filter(
    val cuisines: ArrayList<Cuisine>? = null,
    val neighborhoods: ArrayList<Neighborhood>? = null,
    val dinersChoice: ArrayList<DinersChoice>? = null,
    val offers: ArrayList<Offer>? = null
) : Parcelable
