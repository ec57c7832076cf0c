package com.opentable.dataservices.mobilerest.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A part of a restaurant that a table can be booked in.
 */
@Parcelize
data class DiningArea(
    val id: String? = null,
    val name: String? = null,
    val hasOutdoor: Boolean = false
) : Parcelable
