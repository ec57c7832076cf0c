/*
 * Drives a screen that shows one restaurant collection and loads its restaurants page by page
 * through the interactor. The inherited recommendation holds the collection and its accumulated
 * results, the inherited query holds the search parameters, and page and searchInProgress track
 * paging. init must run before the view attaches; attaching then either fetches or re-renders what
 * is held. A changed global date, time and party state triggers a fresh load from page 1, while
 * loadMoreRestaurants appends later pages to the stored list and the view.
 */
package com.opentable.premium

import com.opentable.R
import com.opentable.analytics.RestaurantImpressionTracker
import com.opentable.analytics.util.AnalyticsV2HelperWrapper
import com.opentable.collection.DaggerCollectionPresenter
import com.opentable.dataservices.mobilerest.collections.RestaurantCollection
import com.opentable.dataservices.mobilerest.model.SearchResult
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQuery
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQueryHelper
import com.opentable.dataservices.mobilerest.model.restaurant.Photo
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability
import com.opentable.global.GlobalDTPState
import com.opentable.global.GlobalState
import com.opentable.helpers.OtDateFormatterWrapper
import com.opentable.helpers.ResourceHelperWrapper
import com.opentable.helpers.UserDetailManager
import com.opentable.tastemaker.CollectionDetailAnalytics
import com.opentable.utils.FeatureConfigManager
import com.opentable.utils.SchedulerProvider
import com.opentable.utils.SearchUtilWrapper
import com.opentable.utils.updatePersonalizerQuery
import timber.log.Timber

class PremiumAccessFragmentPresenter(
        analyticsV2HelperWrapper: AnalyticsV2HelperWrapper,
        collectionDetailAnalytics: CollectionDetailAnalytics,
        dateFormatterWrapper: OtDateFormatterWrapper,
        interactor: PremiumAccessMVPInteractor,
        featureConfigManager: FeatureConfigManager,
        globalDTPState: GlobalDTPState,
        restaurantImpressionTracker: RestaurantImpressionTracker,
        personalizerQueryHelper: PersonalizerQueryHelper,
        resourceHelper: ResourceHelperWrapper,
        schedulerProvider: SchedulerProvider,
        searchUtilWrapper: SearchUtilWrapper,
        userDetailManager: UserDetailManager) : DaggerCollectionPresenter<PremiumAccessContract.Fragment, PremiumAccessMVPInteractor>(
        interactor,
        schedulerProvider,
        globalDTPState,
        analyticsV2HelperWrapper,
        dateFormatterWrapper,
        resourceHelper,
        collectionDetailAnalytics,
        featureConfigManager,
        personalizerQueryHelper,
        restaurantImpressionTracker,
        searchUtilWrapper,
        userDetailManager) {
    /**
     * Guards init so only its first call replaces the collection and records the page event; later
     * calls are ignored.
     */
    private var initialized = false
    /**
     * Last page loaded successfully; a fresh load resets it to 1 and loadMoreRestaurants moves it
     * forward only on success.
     */
    private var page = 1
    companion object {
        /**
         * Appended on its own line after the formatted share text in shareList.
         */
        const val premiumAccessShareUrl = "https://www.opentable.com/premiumaccess"
    }
    val analytics by lazy { PremiumAccessAnalytics() }

    override fun onViewAttached(view: PremiumAccessContract.Fragment) {
        lastGlobalState?.let {
            view.setDtpPill(it.searchTime, it.covers)
        }
        // When results are already held, as after a reattach, they are re-rendered instead of
        // requested again.
        if (recommendation?.results?.results == null) {
            loadRestaurants()
        } else {
            showRestaurants()
        }
    }

    fun init(recommendation: RestaurantCollection, source: String) {
        if (!initialized) {
            initialized = true
            // Start from an empty result set so the list is loaded for this screen
            this.recommendation = recommendation.copy(results = SearchResult())
            analytics.trackPageEvent(source, "View All")
        }
    }

    override fun showRestoreDTP(newState: GlobalState) {
        view?.showRestoreDTP(newState)
    }

    override fun onGlobalStateUpdate(newState: GlobalState) {
        // Compared by equality, so an identical state only re-renders, but the query is updated
        // from the new state either way.
        val changed = newState != lastGlobalState
        lastGlobalState = newState
        newState.updatePersonalizerQuery(query)
        if (changed) {
            view?.setDtpPill(newState.searchTime, newState.covers)
            loadRestaurants()
        } else {
            showRestaurants()
        }
    }

    override fun getPersonalizerQuery(): PersonalizerQuery {
        // The base query is built first, then location always comes from the current DTP state.
        // The search time is overwritten only when the user has not set one or the query has no
        // date yet.
        val personalizerQuery = super.getPersonalizerQuery()
        query.searchLocation = dtpState.getCurrentStateValue().location
        if (!query.isUserSetTime || query.dateTime == null) {
            query.setSearchTime(dtpState.getCurrentStateValue().searchTime, false)
        }
        return personalizerQuery
    }

    override fun openRestaurant(restaurant: RestaurantAvailability) {
        super.openRestaurant(restaurant)
        view?.openRestaurantProfile(restaurant)
    }

    fun menuCreated() {
        view?.setSharingVisibility(true)
    }

    fun pointsLearnMoreClicked() {

    }

    fun setupHeader() {
        val recommendation = recommendation
        val view = view
        if (recommendation != null && view != null) {
            // Uses the first photo sized to the view's width and upgrades only the first http
            // prefix to https. With no photo or URL, the headline gets an empty string.
            val albumArt = Photo.urlForSize(recommendation.photos?.firstOrNull(), view.getWidth(), false)?.replaceFirst("http://", "https://")
            view.showHeadline(recommendation.title ?: "", albumArt ?: "")
            view.showMetadata(recommendation.author, recommendation.authorPhoto)
            view.setupDescription(recommendation.details ?: "")
        }
    }

    override fun setupDtp() {
        // The pill is updated only when both date and covers are present; otherwise it keeps its
        // previous value.
        val query = getPersonalizerQuery()
        val date = query.dateTime
        val covers = query.covers
        if (date != null && covers != null) {
            view?.setDtpPill(date, covers)
        }
    }

    override fun loadRestaurants() {
        // Set before the request and cleared in both the success and error callbacks, so it stays
        // true only while a request is in flight.
        searchInProgress.set(true)
        view?.hideEmptyView()
        view?.showLoadingIndicator()
        val query = getPersonalizerQuery()
        adjustSearchTimeIfNecessary(query)
        // Resetting to 1 means the next loadMoreRestaurants asks for page 2, whatever was loaded
        // before the state change.
        page = 1
        query.page = 1
        interactor?.loadPremiumAccessRestaurants(query)
                ?.map { result->
                    recordListEvent(query, result)
                    result
                }?.compose(schedulerProvider.ioToMainSingleScheduler())?.subscribe({ result ->
                    searchInProgress.set(false)
                    val results = result.results
                    // An empty or null response replaces the previous results and shows the
                    // empty view.
                    if (results == null || results.isEmpty()) {
                        recommendation?.results = result
                        view?.showEmptyView()
                    } else {
                        // The correlation id is updated only for a non-empty response; an empty
                        // one keeps the previous id.
                        analyticsV2HelperWrapper.setCorrelationId(result.correlationId)
                        recommendation?.results = result
                        searchInProgress.set(false)
                        showRestaurants()
                    }
                }, { e ->
                    searchInProgress.set(false)
                    // On failure the old results stay in recommendation while the empty view is
                    // shown.
                    Timber.e(e)
                    view?.showEmptyView()
                })?.apply { compositeDisposable.add(this) }
    }

    /**
     * The page counter only advances when the request succeeds, so a failed page is requested again.
     */
    override fun loadMoreRestaurants() {
        if (canLoadMore()) {
            searchInProgress.set(true)
            val query = getPersonalizerQuery()
            adjustSearchTimeIfNecessary(query)
            // With page 2 loaded, this requests page 3; if that fails, page stays 2 and the next
            // call requests 3 again.
            val nextPage = page + 1
            query.page = nextPage
            interactor?.loadPremiumAccessRestaurants(query)
                    ?.map { result->
                        recordListEvent(query, result)
                        result
                    }?.compose(schedulerProvider.ioToMainSingleScheduler())?.subscribe({ result ->
                        searchInProgress.set(false)
                        page = nextPage
                        onMoreRestaurantsLoaded(result)
                    }, { e ->
                        searchInProgress.set(false)
                        Timber.e(e)
                    })?.apply {
                        compositeDisposable.add(this)
                    }
        }
    }

    override fun showRestaurants() {
        setupHeader()

        // Entries with no restaurant are dropped; a null result list shows nothing.
        recommendation?.results?.results?.mapNotNull {
                it.restaurant
            }?.let {
                view?.showRestaurants(it)
            }
    }

    override fun onMoreRestaurantsLoaded(restaurantSearchResult: SearchResult?) {
        // A null response is ignored. The view receives only entries with a restaurant, but the
        // stored list gets every entry. Nothing is stored if recommendation has no result list
        // yet.
        restaurantSearchResult?.results?.let { results ->
            results.map {
                it.restaurant
            }.filterNotNull().let {
                view?.showMoreRestaurants(it)
            }
            recommendation?.results?.results?.addAll(results)
        }
    }

    fun shareList() {
        // A null or blank title means nothing is shared.
        recommendation?.title?.takeIf {
            it.isNotBlank()
        }?.let {
            // The template is formatted with the title, then a newline and the share URL follow.
            val share = resourceHelper.getString(R.string.premium_access_collection_share_template, it) + "\n" + premiumAccessShareUrl
            view?.share(share)
        }
    }
}
