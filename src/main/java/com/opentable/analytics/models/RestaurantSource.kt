package com.opentable.analytics.models

/**
 * Where the diner came to a restaurant from; it travels with the restaurant to the booking, and
 * each source carries the name sent with analytics events.
 */
enum class RestaurantSource(val trackingName: String) {
    AUTOCOMPLETE("autocomplete"),
    DEEPLINK("deep link"),
    FUTURE_AVAILABILITY("future availability"),
    NEWSFEED("newsfeed"),
    REST_PROFILE("restaurant profile"),
    UNKNOWN("unknown")
}
