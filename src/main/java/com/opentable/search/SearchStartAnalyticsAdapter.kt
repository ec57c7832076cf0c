/*
 * Records a search-category tap with the internal goal tracker and the mixPanelAdapter. An
 * exception thrown by either call is logged through Timber instead of reaching the caller.
 */
package com.opentable.search

import com.opentable.analytics.adapters.BaseOpenTableAnalyticsAdapter

import timber.log.Timber

class SearchStartAnalyticsAdapter : BaseOpenTableAnalyticsAdapter() {

    fun trackCategoryClick(categoryName: String) {
        try {
            internalAnalyticsAdapter.trackGoal("tapped_search_category_$categoryName")
            // If trackGoal throws, this call is skipped.
            mixPanelAdapter.trackSearchCategoryClicked(categoryName)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

}
