/*
 * Sends the Chase dining programme's events to Mixpanel through the base adapter's service, each
 * as an event name plus a JSON object of properties.
 */
package com.opentable.diningprograms.analytics

import com.opentable.analytics.adapters.BaseOpenTableAnalyticsAdapter
import com.opentable.analytics.adapters.LandingPageAnalyticsData
import org.json.JSONObject

/** The Chase dining programme's events. */
class ChaseDiningAnalyticsAdapter : BaseOpenTableAnalyticsAdapter() {

    /**
     * Records that the Chase info modal was viewed, with whether the diner is Chase verified.
     */
    fun trackInfoModal(chaseVerified: Boolean) {
        mixPanelAdapter.getService().track(EVENT_INFO_MODAL, JSONObject().put("chaseVerified", chaseVerified))
    }

    /** A page of the programme's restaurants that its landing page loaded. */
    fun trackLandingPage(data: LandingPageAnalyticsData) {
        mixPanelAdapter.getService().track(EVENT_LANDING_PAGE, JSONObject()
            .put("city", data.cityName)
            .put("dtpType", data.dtpType)
            .put("entryPoint", data.entryPointName)
            .put("chaseVerified", data.isChaseVerified))
    }

    companion object {
        const val EVENT_INFO_MODAL = "Chase Dining Info Viewed"
        /**
         * Same name as the Visa adapter's landing page event, so both landing pages report under
         * one event name.
         */
        const val EVENT_LANDING_PAGE = "Dining Program Landing Page Viewed"
    }
}
