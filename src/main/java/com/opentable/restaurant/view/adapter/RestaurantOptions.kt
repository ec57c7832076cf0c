package com.opentable.restaurant.view.adapter

import com.opentable.restaurant.view.RestaurantProfileEvent

/** The call/order and order-online row of the list-based restaurant profile. */
data class RestaurantOptions(
    val callButtonText: String?,
    val callClickEvent: RestaurantProfileEvent?,
    val hasOrderOnline: Boolean,
    val isPremium: Boolean
)
