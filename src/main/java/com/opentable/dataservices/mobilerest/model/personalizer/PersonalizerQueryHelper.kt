package com.opentable.dataservices.mobilerest.model.personalizer

import com.opentable.global.GlobalDTPState
import com.opentable.utils.FeatureConfigManager

/**
 * Readies a query before it is sent for recommendations (search categories, collections).
 */
class PersonalizerQueryHelper {

    /**
     * Fills what the query lacks from the shared date/time/party state, and moves a time that has
     * already passed (a negative lead time) to the shared state's next slot.
     */
    fun updateQueryForRecommendations(
        query: PersonalizerQuery,
        leadTimeMinutes: Int,
        dtpState: GlobalDTPState,
        featureConfigManager: FeatureConfigManager
    ) {
        val state = dtpState.currentStateValue
        if (query.covers <= 0) {
            query.covers = state.covers
        }
        if (query.dateTime == null || leadTimeMinutes < 0) {
            query.setSearchTime(state.searchTime, false)
        }
        if (query.searchLocation == null) {
            query.searchLocation = state.location
        }
        query.page = 1
    }
}
