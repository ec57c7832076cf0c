package com.opentable.diningprograms.landingpage

import com.opentable.analytics.adapters.LandingPageAnalyticsData
import com.opentable.dataservices.mobilerest.model.HomeItem
import com.opentable.dataservices.mobilerest.model.HomeSearchRequest
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQuery
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability
import com.opentable.global.GlobalDTPState
import com.opentable.global.GlobalState
import com.opentable.helpers.UserDetailManager
import com.opentable.mvp.DaggerPresenter
import com.opentable.recommendations.multitab.collection.CollectionsInteractor
import com.opentable.utils.FeatureConfigManager
import com.opentable.utils.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.concurrent.atomic.AtomicBoolean
import timber.log.Timber

/**
 * What both dining programme landing pages do: the programme's collection of restaurants with a
 * free table for the shared date, time and party, a page at a time, searched while the diner may
 * see it (setShouldShowAvailability); a new date, time or party searches again from the first page.
 */
abstract class LandingPageCollectionPresenter<V : DiningProgramsLandingPageContract.View>(
    protected val userDetailManager: UserDetailManager,
    val featureConfigManager: FeatureConfigManager,
    schedulerProvider: SchedulerProvider,
    interactor: CollectionsInteractor,
    compositeDisposable: CompositeDisposable,
    globalDTPState: GlobalDTPState
) : DaggerPresenter<V, CollectionsInteractor>(interactor, schedulerProvider, compositeDisposable, globalDTPState) {

    val searchInProgress = AtomicBoolean(false)
    private var shouldShowAvailability = false
    private val restaurants = mutableListOf<RestaurantAvailability>()
    private var lastPage: HomeItem? = null
    private var search: Disposable? = null

    init {
        // The collection is first searched for the state of now; only a change of it searches again.
        lastGlobalState = globalDTPState.currentStateValue
    }

    /** The token of the programme's collection. */
    protected abstract val collectionToken: String

    val cityName: String?
        get() = dtpState.currentStateValue.location?.name

    /** The search is for the app's time rather than one the diner set. */
    val isAnyTimeDtp: Boolean
        get() = !dtpState.currentStateValue.isUserSetTime

    /** Only a diner who may book the programme's tables sees its restaurants. */
    fun setShouldShowAvailability(show: Boolean) {
        if (show == shouldShowAvailability) return
        shouldShowAvailability = show
        search?.dispose()
        searchInProgress.set(false)
        view?.showProgressBar(false)
        lastPage = null
        restaurants.clear()
        view?.showRestaurants(restaurants)
        if (show && view != null) searchPage(1)
    }

    override fun onViewAttached(view: V) {
        val state = dtpState.currentStateValue
        view.setDtp(state.searchTime, state.covers)
        view.showRestaurants(restaurants)
        if (shouldShowAvailability && lastPage == null && !searchInProgress.get()) searchPage(1)
    }

    override fun onGlobalStateUpdate(newState: GlobalState) {
        if (newState == lastGlobalState) return
        lastGlobalState = newState
        search?.dispose()
        searchInProgress.set(false)
        lastPage = null
        view?.setDtp(newState.searchTime, newState.covers)
        if (shouldShowAvailability && view != null) searchPage(1)
    }

    /** The next page, while none is loading and fewer than all were loaded. */
    fun loadMoreRestaurants() {
        val loaded = lastPage ?: return
        if (!searchInProgress.get() && restaurants.size < loaded.result.totalAvailable) searchPage(loaded.page + 1)
    }

    private fun searchPage(page: Int) {
        val state = dtpState.currentStateValue
        val request = HomeSearchRequest(collectionToken, PersonalizerQuery(
            covers = state.covers, dateTime = state.searchTime, isUserSetTime = state.isUserSetTime,
            searchLocation = state.location, page = page
        ))
        search?.dispose()
        searchInProgress.set(true)
        view?.showProgressBar(true)
        search = interactor?.search(request)?.compose(schedulerProvider.ioToMainSingleScheduler<HomeItem>())?.subscribe({ item ->
            if (item.page == 1) restaurants.clear()
            restaurants.addAll(item.result.results.orEmpty().mapNotNull { it.restaurant })
            lastPage = item
            searchInProgress.set(false)
            view?.showProgressBar(false)
            view?.showRestaurants(restaurants)
            recordListEvent(request, item)
        }, { e ->
            Timber.w(e)
            searchInProgress.set(false)
            view?.showProgressBar(false)
            recordListEvent(request, null)
        })?.also { compositeDisposable.add(it) }
    }

    /** Reports a page of the programme's restaurants (none when the search failed). */
    open fun recordListEvent(query: HomeSearchRequest, item: HomeItem?) {
        item?.let { trackLandingPage(buildTrackData(it, query)) }
    }

    abstract fun buildTrackData(result: HomeItem, query: HomeSearchRequest): LandingPageAnalyticsData

    protected abstract fun trackLandingPage(data: LandingPageAnalyticsData)
}
