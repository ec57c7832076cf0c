package com.opentable.collection

import com.opentable.analytics.RestaurantImpressionTracker
import com.opentable.analytics.util.AnalyticsV2HelperWrapper
import com.opentable.dataservices.mobilerest.collections.RestaurantCollection
import com.opentable.dataservices.mobilerest.model.SearchResult
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQuery
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQueryHelper
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability
import com.opentable.global.GlobalDTPState
import com.opentable.helpers.OtDateFormatterWrapper
import com.opentable.helpers.ResourceHelperWrapper
import com.opentable.helpers.UserDetailManager
import com.opentable.mvp.DaggerPresenter
import com.opentable.tastemaker.CollectionDetailAnalytics
import com.opentable.utils.FeatureConfigManager
import com.opentable.utils.SchedulerProvider
import com.opentable.utils.SearchUtilWrapper
import java.util.Date
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Base of the presenters of a restaurant collection's screen: holds the collection with the pages
 * loaded so far, the query that searches it (the shared date, time and party, and the collection),
 * whether a search is running, and the restaurants seen, which are reported when the screen pauses.
 */
abstract class DaggerCollectionPresenter<V, I>(
    interactor: I,
    schedulerProvider: SchedulerProvider,
    globalDTPState: GlobalDTPState,
    protected val analyticsV2HelperWrapper: AnalyticsV2HelperWrapper,
    protected val dateFormatterWrapper: OtDateFormatterWrapper,
    protected val resourceHelper: ResourceHelperWrapper,
    protected val collectionDetailAnalytics: CollectionDetailAnalytics,
    protected val featureConfigManager: FeatureConfigManager,
    protected val personalizerQueryHelper: PersonalizerQueryHelper,
    protected val restaurantImpressionTracker: RestaurantImpressionTracker,
    protected val searchUtilWrapper: SearchUtilWrapper,
    protected val userDetailManager: UserDetailManager
) : DaggerPresenter<V, I>(interactor, schedulerProvider, globalDTPState = globalDTPState) {

    var recommendation: RestaurantCollection? = null
    protected val query = PersonalizerQuery()
    protected val searchInProgress = AtomicBoolean(false)
    private val viewed = LinkedHashMap<Int, RestaurantAvailability>()

    init {
        // The collection is first searched for the state of now; only a change of it searches again.
        lastGlobalState = globalDTPState.currentStateValue
    }

    /** The query for the collection's next search: the shared state fills what it lacks. */
    open fun getPersonalizerQuery(): PersonalizerQuery {
        val state = dtpState.currentStateValue
        if (query.covers <= 0) {
            query.covers = state.covers
        }
        if (query.dateTime == null) {
            query.setSearchTime(state.searchTime, false)
        }
        query.collection = recommendation?.copy(results = null)
        return query
    }

    /** A time already past moves to the shared state's next slot. */
    protected fun adjustSearchTimeIfNecessary(query: PersonalizerQuery) {
        val leadMinutes = query.dateTime?.let { TimeUnit.MILLISECONDS.toMinutes(it.time - Date().time).toInt() } ?: -1
        if (leadMinutes < 0) {
            val page = query.page
            personalizerQueryHelper.updateQueryForRecommendations(query, leadMinutes, dtpState, featureConfigManager)
            query.page = page
        }
    }

    /** More pages are asked for only while none is loading and fewer than all were loaded. */
    protected fun canLoadMore(): Boolean {
        val loaded = recommendation?.results
        return !searchInProgress.get() && loaded != null && (loaded.results?.size ?: 0) < loaded.totalAvailable
    }

    protected fun recordListEvent(query: PersonalizerQuery, result: SearchResult?) {
        collectionDetailAnalytics.recordCollectionSearch(recommendation, query, result)
    }

    open fun openRestaurant(restaurant: RestaurantAvailability) {
        collectionDetailAnalytics.recordRestaurantOpened(recommendation, restaurant)
    }

    /** The rows shown from position startIndex on, kept until publishAnalytics. */
    fun restaurantsViewed(restaurants: List<RestaurantAvailability>, startIndex: Int) {
        restaurants.forEachIndexed { i, restaurant -> viewed[startIndex + i] = restaurant }
    }

    /** Reports each restaurant seen once for this collection. */
    fun publishAnalytics() {
        val listId = recommendation?.collectionToken ?: recommendation?.title ?: "collection"
        viewed.forEach { (position, restaurant) ->
            restaurantImpressionTracker.trackImpression(position, restaurant, position == 0, listId, recommendation?.results?.correlationId)
        }
        viewed.clear()
    }

    fun refresh() {
        loadRestaurants()
    }

    abstract fun setupDtp()

    abstract fun loadRestaurants()

    abstract fun loadMoreRestaurants()

    abstract fun showRestaurants()

    abstract fun onMoreRestaurantsLoaded(restaurantSearchResult: SearchResult?)
}
