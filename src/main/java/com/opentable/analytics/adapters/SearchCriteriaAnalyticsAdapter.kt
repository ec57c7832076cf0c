package com.opentable.analytics.adapters

import com.opentable.models.ParcelableBaseLocation
import org.json.JSONObject
import timber.log.Timber
import java.util.Date

/**
 * Analytics of the search criteria: the date/time/party the diner searches with, the place of the
 * last search (a super property of every later event) and the opening of the date/time/party picker.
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

    fun setRecentLocation(location: ParcelableBaseLocation?) {
        mixPanelAdapter.service.addSuperProp("Recent Location", location?.description)
    }

    fun trackDTPOpened() {
        mixPanelAdapter.service.track("Search DTP Opened")
    }

    fun flushAdapter() {
        mixPanelAdapter.service.flush()
    }
}
