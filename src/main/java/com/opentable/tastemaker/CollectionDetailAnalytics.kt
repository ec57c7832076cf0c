package com.opentable.tastemaker

import com.opentable.analytics.adapters.BaseOpenTableAnalyticsAdapter
import com.opentable.analytics.util.Page
import com.opentable.dataservices.mobilerest.collections.RestaurantCollection
import com.opentable.dataservices.mobilerest.model.HomeItem
import com.opentable.dataservices.mobilerest.model.HomeSearchRequest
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

    /** A page of a collection searched on one of the app's pages (a dining programme's landing page). */
    open fun recordHomeItemSearch(query: HomeSearchRequest, item: HomeItem?, page: Page) {
        val properties = JSONObject()
            .put("Collection", query.collectionToken)
            .put("Page Name", page.pageName)
            .put("Page", query.query.page)
            .put("Party Size", query.query.covers)
            .put("Results", item?.result?.results?.size ?: 0)
        mixPanelAdapter.service.track("Collection Search", properties)
    }

    open fun recordRestaurantOpened(collection: RestaurantCollection?, restaurant: RestaurantAvailability) {
        val properties = JSONObject()
            .put("Collection", collection?.title)
            .put("Restaurant Id", restaurant.id)
        mixPanelAdapter.service.track("Collection Restaurant Selected", properties)
    }
}
