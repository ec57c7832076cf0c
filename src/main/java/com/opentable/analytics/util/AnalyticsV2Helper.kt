package com.opentable.analytics.util

import com.opentable.analytics.models.NotificationCenterAnalyticsData
import com.opentable.OpenTableApplication
import java.util.UUID

/**
 * What the app's own analytics events carry from screen to screen: the correlation id of the list
 * the diner last acted on (and of the list a journey started from), and the device's anonymous id.
 */
object AnalyticsV2Helper {
    private const val PREF_ANONYMOUS_DEVICE_ID = "analyticsAnonymousDeviceId"

    @JvmStatic
    var correlationId: String? = null

    @JvmStatic
    var originCorrelationId: String? = null

    /** The list event of one page of the activity feed. */
    @JvmStatic
    fun getNotificationCenterListEventData(data: NotificationCenterAnalyticsData): Map<String, Any?> = mapOf(
        "event" to "notification_center_list",
        "correlationId" to data.correlationId,
        "page" to data.page,
        "count" to data.count,
        "activityIds" to data.activityIds
    )

    /** Made once and kept in the preferences, so it stays the same across starts. */
    @JvmStatic
    val anonymousDeviceId: String
        get() = synchronized(this) {
            val prefs = OpenTableApplication.getSharedPreferences()
            prefs.getString(PREF_ANONYMOUS_DEVICE_ID, null) ?: UUID.randomUUID().toString().also {
                prefs.edit().putString(PREF_ANONYMOUS_DEVICE_ID, it).apply()
            }
        }
}
