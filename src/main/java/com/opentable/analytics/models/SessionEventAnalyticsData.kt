/*
 * Holds the fields of one session analytics event. Only anonymousId and timestamp must be given,
 * and schemaVersion defaults to 1.
 */
package com.opentable.analytics.models

data class SessionEventAnalyticsData constructor(
    val anonymousId: String,
    val requestId: String? = null,
    val gpId: String? = null,
    val timestamp: String,
    val referrer: Any? = null,
    val sessionId: String? = null,
    val event: String? = null,
    val schemaVersion: Int = 1,
    val landingPage: String? = null
)
