package com.opentable.analytics.adapters

import org.json.JSONObject
import timber.log.Timber
import java.util.Date

/**
 * Analytics of the search criteria: the date/time/party the diner searches with.
 */
class SearchCriteriaAnalyticsAdapter : BaseOpenTableAnalyticsAdapter() {

    fun dtpChangedFromCriteria(searchTime: Date, covers: Int) {
        try {
            mixPanelAdapter.service.track("Search DTP Changed", JSONObject()
                .put("searchTime", searchTime.time)
                .put("covers", covers))
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
