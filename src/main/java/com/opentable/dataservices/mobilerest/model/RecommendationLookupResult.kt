package com.opentable.dataservices.mobilerest.model

import com.opentable.dataservices.mobilerest.collections.RestaurantCollection

/** The collection found for a token (none when the token names nothing). */
data class RecommendationLookupResult(val collection: RestaurantCollection? = null)
