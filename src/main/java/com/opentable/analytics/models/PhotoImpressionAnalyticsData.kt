/*
 * Immutable photo impression record; anonymousId, timestamp, impressionId and photos have no
 * defaults, and schemaVersion defaults to 1.
 */
package com.opentable.analytics.models

import androidx.annotation.Keep

@Keep
data class PhotoImpressionAnalyticsData(
        val anonymousId: String,
        val correlationId: String? = null,
        val gpId: String? = null,
        val timestamp: String,
        val impressionId: String,
        val event: String? = null,
        val schemaVersion: Int = 1,
        val photos: List<String>
)
