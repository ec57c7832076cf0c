/*
 * Forwards session and event calls unchanged to the given InternalAnalyticsService, each method
 * making a single service call.
 */
package com.opentable.analytics.factories

import com.opentable.analytics.models.RestaurantImpressionEventAnalyticsData
import com.opentable.analytics.services.InternalAnalyticsService

/**
 * Sessions and goals for the app's own analytics.
 */
class InternalAnalyticsAdapter(val service: InternalAnalyticsService) {

    fun sessionStart(referrer: Any?, landingPage: String?) {
        service.startSession(referrer, landingPage)
    }

    /**
     * The service ignores this when no session has been started.
     */
    fun sessionEnd() {
        service.endSession()
    }

    fun trackGoal(goal: String) {
        service.trackGoal(goal)
    }

    fun trackRestaurantImpression(data: RestaurantImpressionEventAnalyticsData) {
        service.trackRestaurantImpression(data)
    }

    /**
     * Click, list and impression-v2 events all reach the same trackEvent. It stores the map with
     * the current session id and anonymous id added, so the kind of event shows only in the map's
     * own fields.
     */
    fun trackClickEvent(data: Map<String, Any?>) {
        service.trackEvent(data)
    }

    fun trackNotificationCenterListEvent(data: Map<String, Any?>) {
        service.trackEvent(data)
    }

    fun trackImpressionV2Event(data: Map<String, Any?>) {
        service.trackEvent(data)
    }
}
