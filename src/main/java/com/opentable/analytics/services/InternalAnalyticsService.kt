package com.opentable.analytics.services

import com.opentable.analytics.models.RestaurantImpressionEventAnalyticsData
import com.opentable.analytics.models.SessionEventAnalyticsData
import timber.log.Timber
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/**
 * The app's own analytics events: a session (its id, start and end) and the goals reached in it,
 * each kept as a session event, in order, and written to the log. The backend that collects them
 * is not named anywhere in the app, so they go no further.
 */
class InternalAnalyticsService {
    private val anonymousId: String = UUID.randomUUID().toString()
    private var sessionId: String? = null
    private val sent = ArrayList<SessionEventAnalyticsData>()

    private val impressions = ArrayList<RestaurantImpressionEventAnalyticsData>()

    val events: List<SessionEventAnalyticsData>
        get() = synchronized(sent) { ArrayList(sent) }

    val restaurantImpressions: List<RestaurantImpressionEventAnalyticsData>
        get() = synchronized(impressions) { ArrayList(impressions) }

    fun startSession(referrer: Any?, landingPage: String?) {
        sessionId = UUID.randomUUID().toString()
        send("session_start", referrer, landingPage)
    }

    fun endSession() {
        if (sessionId == null) return
        send("session_end", null, null)
        sessionId = null
    }

    fun trackGoal(goal: String) {
        send(goal, null, null)
    }

    /** Click, list and impression events, each as the fields it sends. */
    val otherEvents: List<Map<String, Any?>>
        get() = synchronized(others) { ArrayList(others) }
    private val others = ArrayList<Map<String, Any?>>()

    fun trackEvent(data: Map<String, Any?>) {
        synchronized(others) { others.add(data + ("sessionId" to sessionId) + ("anonymousId" to anonymousId)) }
        Timber.d("analytics event %s", data)
    }

    fun trackRestaurantImpression(data: RestaurantImpressionEventAnalyticsData) {
        synchronized(impressions) { impressions.add(data.copy(sessionId = sessionId)) }
        Timber.d("analytics impression %s", data)
    }

    private fun send(event: String, referrer: Any?, landingPage: String?) {
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        val data = SessionEventAnalyticsData(
            anonymousId = anonymousId,
            timestamp = format.format(Date()),
            referrer = referrer,
            sessionId = sessionId,
            event = event,
            landingPage = landingPage
        )
        synchronized(sent) { sent.add(data) }
        Timber.d("analytics event %s", data)
    }
}
