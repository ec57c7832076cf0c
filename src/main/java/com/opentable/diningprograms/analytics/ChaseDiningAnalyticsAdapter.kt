package com.opentable.diningprograms.analytics

import com.opentable.analytics.adapters.BaseOpenTableAnalyticsAdapter
import org.json.JSONObject

/** The Chase dining programme's events. */
class ChaseDiningAnalyticsAdapter : BaseOpenTableAnalyticsAdapter() {

    fun trackInfoModal(chaseVerified: Boolean) {
        mixPanelAdapter.getService().track(EVENT_INFO_MODAL, JSONObject().put("chaseVerified", chaseVerified))
    }

    companion object {
        const val EVENT_INFO_MODAL = "Chase Dining Info Viewed"
    }
}
