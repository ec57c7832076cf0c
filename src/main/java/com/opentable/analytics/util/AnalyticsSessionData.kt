package com.opentable.analytics.util

import com.opentable.analytics.models.WaitlistFlowAnalyticsData

/**
 * Values that analytics keeps for the life of the process (the session's entry page, each
 * restaurant's waitlist flow), by key.
 */
object AnalyticsSessionData {
    private val values = HashMap<String, Any?>()

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String): T? = synchronized(values) { values[key] as T? }

    @JvmStatic
    fun set(key: String, value: Any?) {
        synchronized(values) { values[key] = value }
    }

    /** Marks one step of a restaurant's waitlist flow as seen (or not). */
    @JvmStatic
    fun updateWaitlistFlow(rid: Long, property: WaitlistFlowAnalyticsData.Property, value: Boolean) {
        val key = WaitlistFlowAnalyticsData.getSessionKeyFor(rid)
        val data = get<WaitlistFlowAnalyticsData>(key) ?: WaitlistFlowAnalyticsData()
        when (property) {
            WaitlistFlowAnalyticsData.Property.FULL_WAITLIST_VIEWED -> data.fullWaitlistViewed = value
            WaitlistFlowAnalyticsData.Property.WAITLIST_SLOT_DISPLAYED -> data.waitlistSlotDisplayed = value
            WaitlistFlowAnalyticsData.Property.RESERVATION_SLOT_DISPLAYED -> data.reservationSlotsDisplayed = value
        }
        set(key, data)
    }
}
