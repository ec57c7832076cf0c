package com.opentable.takeout

import com.opentable.dataservices.mobilerest.model.TimeSlot
import com.opentable.takeout.dto.TakeoutMenuItemDto
import com.opentable.takeout.dto.TakeoutMenuModifierDto

/** A diner's takeout order at one restaurant, before it is placed: dishes and the pickup time. */
class TakeoutCart(
    val rid: String,
    var selectedTimeSlot: TimeSlot,
    var selectedLeadTime: Int
) {
    val items = mutableListOf<TakeoutCartItem>()

    fun isEmpty() = items.isEmpty()
}

/** A dish in the cart, how many, and its chosen modifiers. */
data class TakeoutCartItem(
    val menuItem: TakeoutMenuItemDto,
    var quantity: Int,
    val modifiers: List<TakeoutMenuModifierDto>
)
