package com.opentable.analytics.util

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
