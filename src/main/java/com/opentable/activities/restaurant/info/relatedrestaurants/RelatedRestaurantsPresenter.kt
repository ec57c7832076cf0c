package com.opentable.activities.restaurant.info.relatedrestaurants

import com.opentable.dataservices.mobilerest.model.SearchResult
import com.opentable.dataservices.mobilerest.model.restaurant.AvailabilityResult

/** Turns what a restaurant's availability suggests instead (similar restaurants) into results. */
object RelatedRestaurantsPresenter {

    /** The similar restaurants of the answer as a page of results; empty without an answer. */
    @JvmStatic
    fun convertFromAvailabilityResult(availability: AvailabilityResult?): SearchResult {
        val similar = availability?.similarRestaurants ?: arrayListOf()
        return SearchResult(
            results = ArrayList(similar),
            total = similar.size,
            totalAvailable = similar.count { it.restaurant?.availability?.hasValidTimeSlot() == true }
        )
    }
}
