package com.opentable.dataservices.mobilerest.model.menus

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** One section of a restaurant's menu (starters, mains, ...) with its dishes. */
@Parcelize
data class MenuSection(
    var title: String? = null,
    var description: String? = null,
    var items: List<MenuItem>? = null
) : Parcelable

/** One dish of a menu section. */
@Parcelize
data class MenuItem(
    var title: String? = null,
    var description: String? = null,
    var price: String? = null
) : Parcelable
