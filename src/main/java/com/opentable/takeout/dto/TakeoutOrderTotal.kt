package com.opentable.takeout.dto

import com.opentable.takeout.TakeoutInteractor

/** The dishes of a cart (with their modifiers), to be priced or ordered for pickup. */
data class TakeoutOrderTotalRequest(
    val items: List<TakeoutItem>,
    val pickupTime: String? = null,
    val availabilityToken: String? = null
)

/** A cart's price as the restaurant computes it: each item's total, and the order's totals. */
data class TakeoutOrderTotalDto(
    val items: List<TakeoutOrderTotalItemDto>? = null,
    val currency: String? = null,
    val totals: TakeoutTotals? = null
)

data class TakeoutOrderTotalItemDto(
    val id: String? = null,
    val quantity: Int? = null,
    val total: Long? = null
)

/** The restaurant's cart, on the menus given, as a request for its total. */
fun TakeoutInteractor.buildTakeoutOrderTotalRequest(rid: String, menus: List<TakeoutMenuDto>): TakeoutOrderTotalRequest =
    TakeoutOrderTotalRequest(
        getCart(rid, menus)?.items?.map { cartItem ->
            TakeoutItem(
                id = cartItem.menuItem.id ?: "",
                quantity = cartItem.quantity.toLong(),
                modifiers = cartItem.modifiers.map { TakeoutModifier(it.id, it.name) }
            )
        } ?: emptyList()
    )
