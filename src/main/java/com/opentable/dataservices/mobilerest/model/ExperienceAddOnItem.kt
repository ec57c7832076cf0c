package com.opentable.dataservices.mobilerest.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * An extra that a diner adds to an experience booking, and how many of it.
 */
@Parcelize
data class ExperienceAddOnItem(
    val itemId: String? = null,
    val name: String? = null,
    var quantity: Int = 0
) : Parcelable
