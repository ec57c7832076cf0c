/*
 * Immutable record of a restaurant impression event, with each restaurant carried as a
 * string-keyed map of nullable values.
 */
package com.opentable.analytics.models

import androidx.annotation.Keep

/**
 * Unless overridden, an event is marked not promoted and marketing; anonymousId, timestamp,
 * impressionId and restaurants must always be supplied.
 */
@Keep data class RestaurantImpressionEventAnalyticsData(
        val anonymousId: String,
        val gpId: String? = null,
        val timestamp: String,
        val referrer: Any? = null,
        val requestId: String? = null,
        val sessionId: String? = null,
        val impressionId: String,
        val event: String? = null,
        val schemaVersion: Int = 1,
        val restaurants: List<Map<String, Any?>>,
        val correlationId: String? = null,
        val promoted: Boolean = false,
        val marketing: Boolean = true
)
