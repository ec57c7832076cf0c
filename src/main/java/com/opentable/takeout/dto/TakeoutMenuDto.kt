package com.opentable.takeout.dto

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** The restaurant's takeout menus, as the menu call answers them. */
data class TakeoutMenuResponseDto(val menus: List<TakeoutMenuDto>? = null)

/** One takeout menu: its groups of items. */
@Parcelize
data class TakeoutMenuDto(
    val id: String? = null,
    val name: String? = null,
    val groups: List<TakeoutMenuGroupDto>? = null
) : Parcelable

@Parcelize
data class TakeoutMenuGroupDto(
    val name: String? = null,
    val items: List<TakeoutMenuItemDto>? = null
) : Parcelable

/** A dish to order, its price in minor units (cents), and the modifiers that can go with it. */
@Parcelize
data class TakeoutMenuItemDto(
    val id: String? = null,
    val name: String? = null,
    val description: String? = null,
    val price: Long? = null,
    val inStock: Boolean = true,
    val modifiers: List<TakeoutMenuModifierDto>? = null
) : Parcelable

/** An option for a dish (extra cheese, no onions), with what it adds to the price in cents. */
@Parcelize
data class TakeoutMenuModifierDto(
    val id: String? = null,
    val name: String? = null,
    val price: Long? = null
) : Parcelable
