/*
 * Drives the home recommendations screen: on each attach it replays the last view state, applies
 * pending saved-restaurant and upcoming-reservation updates, clears the origin correlation id, and
 * fetches sections until a load has started. Fetched sections are kept in sectionsData and
 * rendered through setViewState, which chooses loading, error, no results or the list. The home
 * query and tab data come from the shared HomePresenter, so a changed global state rewrites that
 * query and forces a reload on the next attach.
 */
package com.opentable.recommendations

import android.content.SharedPreferences

import com.opentable.analytics.RestaurantImpressionTracker
import com.opentable.analytics.util.AnalyticsV2HelperWrapper
import com.opentable.data.adapter.mapper.ReservationMapper
import com.opentable.dataservices.mobilerest.model.Psa
import com.opentable.dataservices.mobilerest.model.RecommendationSection
import com.opentable.global.GlobalDTPState
import com.opentable.global.GlobalState
import com.opentable.helpers.ABTestsWrapper
import com.opentable.helpers.ReservationHelper
import com.opentable.helpers.UserDetailManager
import com.opentable.home.HomePresenter
import com.opentable.models.Reservation
import com.opentable.models.UserFavorites
import com.opentable.mvp.DaggerPresenter
import com.opentable.utils.DateTimeUtils
import com.opentable.utils.FeatureConfigManager
import com.opentable.utils.SchedulerProvider
import com.opentable.utils.updatePersonalizerQuery

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

class RecommendationsPresenter constructor(
    private val userDetailManager: UserDetailManager,
    private val featureConfigManager: FeatureConfigManager,
    private val recommendationsAnalytics: RecommendationsAnalyticsAdapter,
    private val reservationHelper: ReservationHelper,
    private val restaurantImpressionTracker: RestaurantImpressionTracker,
    private val abTestsWrapper: ABTestsWrapper,
    private val reservationMapper: ReservationMapper,
    private val dateTimeUtils: DateTimeUtils.Wrapper,
    private val sharedPreferences: SharedPreferences,
    private val analyticsV2HelperWrapper: AnalyticsV2HelperWrapper,
    private val homePresenter: HomePresenter,
    globalDTPState: GlobalDTPState,
    interactor: RecommendationsMVPInteractor,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : DaggerPresenter<`RecommendationsContract$View`, RecommendationsMVPInteractor>(interactor, schedulerProvider, compositeDisposable, globalDTPState) {

    /**
     * Shared by every presenter instance: updateUpcomingReso is set from outside and consumed once
     * by checkUpcomingResoUpdates, and both subjects are created on first access.
     */
    companion object {
        @JvmStatic
        var updateUpcomingReso = false
        private val RELOAD_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(2)

        val impressionPublishSubject: PublishSubject<RestaurantImpressionTracker.ImpressionMapValue> by lazy {
            PublishSubject.create<RestaurantImpressionTracker.ImpressionMapValue>()
        }

        @JvmStatic
        val recommendationsSavedUpdateSubject: BehaviorSubject<RestaurantProfileSavedUpdate> by lazy { BehaviorSubject.create<RestaurantProfileSavedUpdate>() }
    }

    private var restarted: Boolean = false
    private var initialized: Boolean = false
    private var sectionsData: List<RecommendationSection> = ArrayList()
    private var psaData: Psa? = null
    private var viewStateDisposable: CompositeDisposable = CompositeDisposable()
    /**
     * Kept so that a reattached view is restored to the last state reached, rather than always
     * starting in progress.
     */
    private var lastState: State? = null

    data class PendingAction(val requestCode: Int,
                             val rid: Int? = null,
                             val restaurantName: String? = null,
                             val saved: Boolean? = null,
                             val photoUrl: String? = null
    )

    private var pendingAction: PendingAction? = null

    data class RestaurantProfileSavedUpdate(val favoritesRequest: UserFavorites.FavoritesRequest)

    enum class State {
        START_PROGRESS,
        SHOW_ERROR,
        SHOW_DATA
    }

    override fun onViewAttached(view: `RecommendationsContract$View`) {
        // Runs before any fetch so the view shows something at once; if a load also starts,
        // START_PROGRESS is set again and later replaced by the load's result.
        setViewState(this.lastState ?: State.START_PROGRESS)
        checkSavedUpdatesFromRestProfile()
        checkUpcomingResoUpdates()
        resetOriginCorrelationId()
        if (!initialized) loadRecommendations()
    }

    /** A new date, time, party or place becomes the home query, loaded on the next attach. */
    override fun onGlobalStateUpdate(newState: GlobalState) {
        val previous = lastGlobalState
        lastGlobalState = newState
        // The first update after construction only records the state, because previous is null;
        // only a later, different state changes the query.
        if (previous != null && previous != newState) {
            newState.updatePersonalizerQuery(homePresenter.query)
            initialized = false
        }
    }

    /** Asks for the home feed's sections for the home query; the view then shows them, or no results, or the error. */
    fun loadRecommendations() {
        // Set before the request goes out, so a reattach while it is still running does not start
        // a second fetch.
        initialized = true
        setViewState(State.START_PROGRESS)
        interactor?.let { recommendations ->
            compositeDisposable.add(recommendations.fetchRecommendations(homePresenter.query)
                .compose(schedulerProvider.ioToMainSingleScheduler())
                .subscribe({ sections ->
                    sectionsData = sections
                    // Sections are stored before the state change because setViewState reads
                    // sectionsData; any failure shows the error state instead.
                    setViewState(State.SHOW_DATA)
                }, { setViewState(State.SHOW_ERROR) }))
        }
    }

    override fun onViewDetached() {
        // Drops the view subscriptions before the base class detaches the view.
        viewStateDisposable.dispose()
        super.onViewDetached()
    }

    fun checkSavedUpdatesFromRestProfile(){
        // Only a pending action with request code 3004 that carries both a restaurant id and a
        // saved flag is forwarded to the view.
        val action = pendingAction?.takeIf { it.requestCode == 3004 }
        if (action?.rid != null && action.saved != null) {
            view?.onSavedUpdate(action.rid, action.saved, false, action.restaurantName)
        }
    }

    fun checkUpcomingResoUpdates(){
        if (updateUpcomingReso) { // pull in upcoming reservation
            view?.updateUpcomingReso(getUpcomingReso())
        }
        // Cleared even when no view is attached, so each request to refresh the upcoming
        // reservation is used at most once.
        updateUpcomingReso = false
    }

    fun resetOriginCorrelationId() {
        analyticsV2HelperWrapper.setOriginCorrelationId(null)
    }

    fun setViewState(state: State) {
        // Stored before the view check, so a state set while no view is attached is replayed by
        // the next onViewAttached.
        lastState = state
        view?.apply {
            when (state) {
                State.START_PROGRESS -> showLoading(true)

                State.SHOW_ERROR -> {
                    showLoading(false)
                    showError()
                }

                State.SHOW_DATA -> {
                    showLoading(false)
                    // An empty list counts as no results: the location name from the home query is
                    // shown when it is known, otherwise a generic message.
                    if (sectionsData.isEmpty()) {
                        val search = homePresenter.query
                        val locationName = search.searchLocation?.name
                        if (locationName != null)
                            showNoResults(locationName)
                        else
                            showNoResultsUnknownLocation()
                    } else
                        showRecommendations(sectionsData, psaData, homePresenter.query, getUpcomingReso())
                }
            }
        }
    }

    fun getUpcomingReso(): Reservation? {
        // Searches the reservations, delivery and experience tabs in that order and takes the
        // first upcoming reservation found. For example, an empty reservations tab plus one
        // delivery reservation returns that delivery reservation. Returns null when no tab has one
        // or the tab data is missing.
        val tabsData = homePresenter.tabsData

        val upcomingResos = tabsData?.reservationsTab?.reservationSection?.upcomingReservations
        var firstReso = upcomingResos?.firstOrNull()
        if(firstReso == null){
            firstReso = tabsData?.deliveryTab?.reservationSection?.upcomingReservations?.firstOrNull()
        }
        if(firstReso == null){
            firstReso = tabsData?.experienceTab?.reservationSection?.upcomingReservations?.firstOrNull()
        }
        return firstReso?.let {
            // The raw reservation is mapped together with the current user's email.
            reservationMapper.mapToReservation(it, userDetailManager.user.email)
        }
    }
}
