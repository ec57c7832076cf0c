/*
 * Holds the flat item list and the base query, and `init` must be called before `selectCard`. When
 * the view attaches, the presenter builds the list from the view's DTO and pushes it to the view.
 */
package com.opentable.search.categories

import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQuery
import com.opentable.mvp.DaggerPresenter
import com.opentable.search.SearchStartAnalyticsAdapter
import com.opentable.utils.SchedulerProvider
import com.opentable.utils.deepClone

class SearchCategoriesPresenter(schedulerProvider: SchedulerProvider, private val analytics: SearchStartAnalyticsAdapter) : DaggerPresenter<SearchCategoriesContract.View, Any>(null, schedulerProvider) {

    lateinit var data: List<SearchCategoryItemType>
    lateinit var query: PersonalizerQuery

    override fun onViewAttached(view: SearchCategoriesContract.View) {
        data = SearchCategoriesFactory.generateListItems(view.getData())
        view.setData(data)
    }

    fun init(query: PersonalizerQuery) {
        this.query = query
    }

    fun selectCard(category: SearchCategory) {
        view?.let {
            // Works on a clone so the stored query keeps no category id between taps.
            val newQuery = query.deepClone()
            newQuery.categoryId = category.id
            it.openCategory(newQuery, category.name)
        }
        // Tracking runs even when no view is attached.
        category.trackingValue?.let { analytics.trackCategoryClick(it) }
    }

    /**
     * Positions outside the list give -1.
     */
    fun getItemTypeForPosition(position: Int) = data.getOrNull(position)?.viewTypeId ?: -1
}
