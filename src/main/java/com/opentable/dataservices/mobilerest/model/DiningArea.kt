package com.opentable.dataservices.mobilerest.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A part of a restaurant that a table can be booked in.
 */
@Parcelize
data class DiningArea @JvmOverloads constructor(
    val id: String? = null,
    val name: String? = null,
    val hasOutdoor: Boolean = false,
    val tableAttribute: TableAttribute? = null,
    val environment: DiningEnvironment? = null
) : Parcelable {
    val diningAreaId: String?
        get() = id
}
