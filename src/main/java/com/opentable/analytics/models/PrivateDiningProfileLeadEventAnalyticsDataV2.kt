/*
 * Holds one lead event for analytics: a required anonymousId, timestamp, rid, shortCode and event
 * name, plus optional ids and referrer, a private mutable AnalyticsContext, and schema fields that
 * default to version 1 and "search".
 */
package com.opentable.analytics.models

import com.segment.analyticsV2.AnalyticsContext

data class PrivateDiningProfileLeadEventAnalyticsDataV2
constructor(
    val anonymousId: String,
    val requestId: String? = null,
    val gpId: String? = null,
    val timestamp: String,
    val referrer: Any? = null,
    val sessionId: String? = null,
    private var context: AnalyticsContext? = null,
    val rid: Long,
    val shortCode: String,
    val event: String,
    val schemaVersion: Int = 1,
    val schemaCategory: String = "search",
    val correlationId: String? = null)
