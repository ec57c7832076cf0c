package com.opentable.models

/**
 * How a restaurant takes bookings: on the network, as a listing only, or through a partner.
 */
enum class RestaurantType {
    RESTAURANT,
    LISTING,
    THIRD_PARTY,
    RESTAURANT_API_PARTNER,
    EXCLUSIVE_VILLE
}
