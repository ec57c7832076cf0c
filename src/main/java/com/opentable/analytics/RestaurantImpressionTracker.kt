/*
 * Sends a restaurant impression event to the internal analytics adapter the first time a
 * restaurant id appears under a given list id; later calls with the same pair are dropped. The
 * record of reported ids lasts as long as this tracker, so a list counts as new only under a new
 * list id or in a new tracker. The list id is sent as the screen, and the correlation id as the
 * event's correlation id.
 */
package com.opentable.analytics

import com.opentable.analytics.adapters.BaseOpenTableAnalyticsAdapter
import com.opentable.analytics.models.RestaurantImpressionEventAnalyticsData
import com.opentable.analytics.util.AnalyticsV2Helper
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/**
 * Reports the restaurants a list showed to the app's own analytics: each restaurant once per list
 * (its correlation id, or the list's own id), with its position in the list.
 */
open class RestaurantImpressionTracker : BaseOpenTableAnalyticsAdapter() {

    /** One restaurant seen in one list. */
    data class ImpressionMapValue(
        val position: Int,
        val restaurant: RestaurantAvailability,
        val isTopOfList: Boolean,
        val screen: String?,
        val trackingInfo: String?,
        val widget: String? = null
    )

    /**
     * Maps each list id to the restaurant ids already reported for it. Access is synchronized on
     * the map itself, so two calls made at once cannot both report the same pair.
     */
    private val reported = HashMap<String, MutableSet<Int>>()

    open fun trackImpression(position: Int, restaurant: RestaurantAvailability, isTopOfList: Boolean, listId: String, correlationId: String?) {
        /**
         * The list id fills the screen slot and the correlation id fills the tracking-info slot;
         * widget stays null.
         */
        track(ImpressionMapValue(position, restaurant, isTopOfList, listId, correlationId), listId)
    }

    private fun track(entry: ImpressionMapValue, listId: String) {
        // add returns true only when the id was not yet in the set, so seen is true for a first
        // sighting and false for a repeat, which returns early.
        val seen = synchronized(reported) { reported.getOrPut(listId) { HashSet() }.add(entry.restaurant.id) }
        if (!seen) {
            return
        }
        // The pattern writes a literal Z, so the zone is set to UTC to match it; a new formatter
        // per call means no SimpleDateFormat state is shared between calls.
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        val restaurant = mapOf<String, Any?>(
            "rid" to entry.restaurant.id,
            "position" to entry.position,
            "topOfList" to entry.isTopOfList,
            "screen" to entry.screen,
            "widget" to entry.widget
        )
        // Each event holds a list of exactly one restaurant and a new random impression id.
        internalAnalyticsAdapter.trackRestaurantImpression(RestaurantImpressionEventAnalyticsData(
            anonymousId = AnalyticsV2Helper.anonymousDeviceId,
            timestamp = format.format(Date()),
            impressionId = UUID.randomUUID().toString(),
            event = "restaurant_impression",
            restaurants = listOf(restaurant),
            correlationId = entry.trackingInfo
        ))
    }
}
