package com.opentable.dataservices.mobilerest.model.restaurant

/**
 * Asks for one restaurant's profile with its availability at a time (local time to the minute) for
 * a party size.
 */
data class RestaurantRequest(
    val restaurantId: Int,
    val dateTime: String?,
    val partySize: Int,
    val isIncentedSearch: Boolean,
    val partnerId: String?,
    val requestTicketed: Boolean,
    val includeNextAvailable: Boolean,
    val isRequestAttributeTables: Boolean,
    val restRef: String?,
    val availabilityToken: String?
)
