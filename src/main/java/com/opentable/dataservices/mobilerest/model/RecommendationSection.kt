package com.opentable.dataservices.mobilerest.model

import com.opentable.dataservices.mobilerest.collections.RestaurantCollection

/**
 * One section of the home feed: its title, its recommendations (collections, each with the first
 * page of its restaurants), and the key that names the section in analytics.
 */
data class RecommendationSection(
    var analyticsKey: String? = null,
    var title: String? = null,
    var recommendations: List<RestaurantCollection>? = null
)
