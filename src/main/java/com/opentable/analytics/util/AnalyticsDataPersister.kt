package com.opentable.analytics.util

import com.opentable.OpenTableApplication

/**
 * Keeps, across launches, the analytics data gathered while the app is used: the restaurants the
 * diner viewed lately (most recent last, at most [MAX_RESTAURANTS_VIEWED], each once).
 */
object AnalyticsDataPersister {
    const val PREF_RESTAURANTS_VIEWED = "analyticsRestaurantsViewed"
    const val MAX_RESTAURANTS_VIEWED = 20

    @JvmStatic
    fun addRestaurantViewed(restaurantId: String) {
        val prefs = OpenTableApplication.getSharedPreferences() ?: return
        val viewed = prefs.getString(PREF_RESTAURANTS_VIEWED, "")!!
            .split(',').filter { it.isNotEmpty() && it != restaurantId } + restaurantId
        prefs.edit().putString(PREF_RESTAURANTS_VIEWED, viewed.takeLast(MAX_RESTAURANTS_VIEWED).joinToString(",")).apply()
    }
}
