/*
 * Wraps the AnalyticsSessionData singleton in an instance: waitlist flags pass through, and the
 * entry page sits under one fixed key.
 */
package com.opentable.analytics.util

import com.opentable.analytics.models.AppPage
import com.opentable.analytics.models.WaitlistFlowAnalyticsData

class AnalyticsSessionDataWrapper {
    fun updateWaitlistFlow(rid: Long, property: WaitlistFlowAnalyticsData.Property, value: Boolean) {
        AnalyticsSessionData.updateWaitlistFlow(rid, property, value)
    }

    /**
     * Null when nothing is stored or the stored value is not an AppPage.
     */
    val entryPage: AppPage?
        get() = AnalyticsSessionData.get<Any?>("entry-page-source") as? AppPage

    fun setEntryPage(page: AppPage) {
        AnalyticsSessionData.set("entry-page-source", page)
    }
}
