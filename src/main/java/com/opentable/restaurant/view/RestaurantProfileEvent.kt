package com.opentable.restaurant.view

/**
 * What a diner does on a row of the list-based restaurant profile, pushed into the profile's
 * shared event stream; the subscriber decides what follows. Some events carry a payload.
 */
abstract class RestaurantProfileEvent(val payload: Any? = null)

/** The order-online row was tapped. */
object OrderOnlineClick : RestaurantProfileEvent()
