package com.opentable.tastemaker

import com.opentable.analytics.adapters.BaseOpenTableAnalyticsAdapter
import com.opentable.dataservices.mobilerest.collections.RestaurantCollection
import com.opentable.dataservices.mobilerest.model.SearchResult
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQuery
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability
import org.json.JSONObject

/**
 * Analytics of a collection's screen: each page of restaurants it loaded and each restaurant opened
 * from it.
 */
open class CollectionDetailAnalytics : BaseOpenTableAnalyticsAdapter() {

    open fun recordCollectionSearch(collection: RestaurantCollection?, query: PersonalizerQuery, result: SearchResult?) {
        val properties = JSONObject()
            .put("Collection", collection?.title)
            .put("Page", query.page)
            .put("Party Size", query.covers)
            .put("Results", result?.results?.size ?: 0)
        mixPanelAdapter.service.track("Collection Search", properties)
    }

    open fun recordRestaurantOpened(collection: RestaurantCollection?, restaurant: RestaurantAvailability) {
        val properties = JSONObject()
            .put("Collection", collection?.title)
            .put("Restaurant Id", restaurant.id)
        mixPanelAdapter.service.track("Collection Restaurant Selected", properties)
    }
}
