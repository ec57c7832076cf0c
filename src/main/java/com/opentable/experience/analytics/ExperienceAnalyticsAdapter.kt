package com.opentable.experience.analytics

import com.opentable.analytics.adapters.BaseOpenTableAnalyticsAdapter

/** Events of booking an experience. */
class ExperienceAnalyticsAdapter : BaseOpenTableAnalyticsAdapter() {

    /** An experience picked from the list of all experiences was booked. */
    fun trackBookedExperienceFromViewAll() {
        mixPanelAdapter.service.track("Experience Booked From View All")
    }

    /** The checkout's summary of an experience was shown. */
    fun trackExperienceSummaryView() {
        mixPanelAdapter.service.track("Experience Summary Viewed")
    }

    /** The diner went back from the summary to change the add-ons. */
    fun trackEditAddOns() {
        mixPanelAdapter.service.track("Experience Add-Ons Edited")
    }

    /** The summary's totals could not be had ("network") or asked for ("wrongField"). */
    fun trackExperienceSummaryError(reason: String) {
        mixPanelAdapter.service.track("Experience Summary Error", org.json.JSONObject().put("Reason", reason))
    }

    /** The diner confirmed the summary, with or without a special request. */
    fun trackExperienceConfirmed(hasSpecialRequest: Boolean) {
        mixPanelAdapter.service.track("Experience Summary Confirmed", org.json.JSONObject().put("Special Request", hasSpecialRequest))
    }

    /** An experience's details were shown. */
    fun trackViewExperienceDetail(experienceId: String?, rid: String?) {
        mixPanelAdapter.service.track("Experience Detail Viewed", org.json.JSONObject().put("Experience Id", experienceId).put("Rid", rid))
    }
}
