package com.opentable.analytics.util

import com.opentable.dataservices.mobilerest.model.restaurant.Photo

/** Counts the restaurant photos shown in this session, by where they come from. */
object PhotoAnalyticsHelper {
    private val shown = HashMap<String, MutableSet<String>>()

    @JvmStatic
    fun track(photo: Photo) {
        synchronized(shown) {
            shown.getOrPut(photo.origin ?: "") { HashSet() }.add(photo.id ?: return)
        }
    }

    /** How many different photos of this origin were shown. */
    @JvmStatic
    fun shownCount(origin: String?): Int = synchronized(shown) { shown[origin ?: ""]?.size ?: 0 }
}
