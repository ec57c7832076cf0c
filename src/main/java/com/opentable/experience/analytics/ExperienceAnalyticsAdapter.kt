package com.opentable.experience.analytics

import com.opentable.analytics.adapters.BaseOpenTableAnalyticsAdapter

/** Events of booking an experience. */
class ExperienceAnalyticsAdapter : BaseOpenTableAnalyticsAdapter() {

    /** An experience picked from the list of all experiences was booked. */
    fun trackBookedExperienceFromViewAll() {
        mixPanelAdapter.service.track("Experience Booked From View All")
    }

    /** An experience's details were shown. */
    fun trackViewExperienceDetail(experienceId: String?, rid: String?) {
        mixPanelAdapter.service.track("Experience Detail Viewed", org.json.JSONObject().put("Experience Id", experienceId).put("Rid", rid))
    }
}
