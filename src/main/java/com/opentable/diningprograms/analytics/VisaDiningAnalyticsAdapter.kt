/*
 * Sends the dining programme screens' events to Mixpanel through the base adapter's service; the
 * benefits and info modal events carry all three verification flags built by verifications, the
 * two Chase taps carry no properties, and the landing page event carries its page data.
 */
package com.opentable.diningprograms.analytics

import com.opentable.analytics.adapters.BaseOpenTableAnalyticsAdapter
import com.opentable.analytics.adapters.LandingPageAnalyticsData
import org.json.JSONObject

/**
 * Dining programme screens' events (benefits, Visa info modal, Chase links), each with the
 * diner's programme verifications.
 */
class VisaDiningAnalyticsAdapter : BaseOpenTableAnalyticsAdapter() {

    fun trackBenefitsScreen(visaEventsVerified: Boolean, visaVerified: Boolean, chaseVerified: Boolean) {
        mixPanelAdapter.getService().track(EVENT_BENEFITS, verifications(visaEventsVerified, visaVerified, chaseVerified))
    }

    fun trackInfoModal(visaEventsVerified: Boolean, visaVerified: Boolean, chaseVerified: Boolean) {
        mixPanelAdapter.getService().track(EVENT_INFO_MODAL, verifications(visaEventsVerified, visaVerified, chaseVerified))
    }

    /**
     * Sends the event with no properties, unlike the flagged events above.
     */
    fun trackChaseEventsTapped() {
        mixPanelAdapter.getService().track(EVENT_CHASE_EVENTS)
    }

    fun trackChaseNewMemberTapped() {
        mixPanelAdapter.getService().track(EVENT_CHASE_NEW_MEMBER)
    }

    /**
     * JSONObject.put returns the same object, so the chain yields one object with three boolean
     * keys.
     */
    private fun verifications(visaEventsVerified: Boolean, visaVerified: Boolean, chaseVerified: Boolean) = JSONObject()
        .put("visaEventsVerified", visaEventsVerified)
        .put("visaVerified", visaVerified)
        .put("chaseVerified", chaseVerified)

    /** A page of the programme's restaurants that its landing page loaded. */
    fun trackLandingPage(data: LandingPageAnalyticsData) {
        // Only the Chase flag is sent here, alongside city, dtpType and entry point; the Visa
        // flags are not.
        mixPanelAdapter.getService().track(EVENT_LANDING_PAGE, JSONObject()
            .put("city", data.cityName)
            .put("dtpType", data.dtpType)
            .put("entryPoint", data.entryPointName)
            .put("chaseVerified", data.isChaseVerified))
    }

    companion object {
        const val EVENT_BENEFITS = "Dining Programs Benefits Viewed"
        const val EVENT_INFO_MODAL = "Visa Dining Info Viewed"
        /**
         * The landing page name is shared with the Chase adapter's.
         */
        const val EVENT_LANDING_PAGE = "Dining Program Landing Page Viewed"
        const val EVENT_CHASE_EVENTS = "Chase Events Tapped"
        const val EVENT_CHASE_NEW_MEMBER = "Chase New Cardmember Tapped"
    }
}
