/*
 * Drives the search landing page by turning global date, time, party size and location updates
 * into a request for search categories, then showing the result. The query object is shared by
 * quick search, the DTP picker and suggestions. onGlobalStateUpdate decides whether to fetch
 * again. requestData updates the query and subscribes to the interactor. processData passes the
 * result to setViewState, which stores the last state so that onViewAttached can replay progress
 * or categories to a newly attached view. init replaces the default global query only once, and
 * any call made before it uses that default.
 */
package com.opentable.search

import com.opentable.activities.search.SearchMVPInteractor
import com.opentable.analytics.adapters.SearchCriteriaAnalyticsAdapter
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQuery
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQueryHelper
import com.opentable.global.GlobalDTPState
import com.opentable.global.GlobalState
import com.opentable.models.LocationType
import com.opentable.models.ParcelableBaseLocation
import com.opentable.mvp.DaggerPresenter
import com.opentable.search.categories.SearchCategoriesDto
import com.opentable.utils.FeatureConfigManager
import com.opentable.utils.SchedulerProvider
import com.opentable.utils.SearchUtilWrapper
import com.opentable.utils.timezone.TimeZoneManager
import com.opentable.utils.updatePersonalizerQuery
import java.util.Calendar
import java.util.concurrent.TimeUnit
import timber.log.Timber

/**
 * This class is the presenter for the Search Landing Page. It is responsible for quick search box, DTP and Local
 * suggestions.
 * The query field in this class is being shared between quick search, dtp and local suggestions.
 */

class SearchStartPresenter(
    private val searchUtilWrapper: SearchUtilWrapper,
    private val featureConfigManager: FeatureConfigManager,
    private val timeZoneManager: TimeZoneManager,
    private val analytics: SearchCriteriaAnalyticsAdapter,
    private val personalizerQueryHelper: PersonalizerQueryHelper,
    interactor: SearchMVPInteractor,
    schedulerProvider: SchedulerProvider,
    globalDTPState: GlobalDTPState
) : DaggerPresenter<SearchStartContract.View, SearchMVPInteractor>(interactor, schedulerProvider, globalDTPState = globalDTPState) {

    val location: ParcelableBaseLocation? = null
    /**
     * Starts as the global query. Only init replaces the object, and the other methods change its
     * fields in place.
     */
    var query = PersonalizerQuery.globalPersonalizerQuery
        private set

    private var categoriesData: SearchCategoriesDto? = null

    private var initialLocation: ParcelableBaseLocation? = null

    /**
     * Guards init so that only its first call takes effect.
     */
    private var initialized: Boolean = false

    /**
     * Stays null until the first setViewState call, and onViewAttached replays it.
     */
    private var lastState: State? = null

    enum class State {
        START_PROGRESS,
        SHOW_DATA
    }

    override fun onViewAttached(view: SearchStartContract.View) {
        // Restores date, party size and location from the last global state seen, if there is one,
        // before replaying the view state.
        lastGlobalState?.let { globalState ->
            view.showDTP(globalState.covers, globalState.searchTime.time)
            displayLocation(globalState.location)
        }
        // A view made again (the tab shown again) gets the progress or the categories it had.
        lastState?.let { setViewState(it) }
    }

    override fun onGlobalStateUpdate(newState: GlobalState) {
        val stateHasUpdated = newState != lastGlobalState
        val havePreviousCategories = categoriesData?.sections?.isNotEmpty() ?: false

        // Fetches again when the state differs from the last one, or when no nonempty sections are
        // held. For example, an unchanged state with two sections only shows the stored
        // categories, while an unchanged state after a failed fetch (null data) requests again.
        if (stateHasUpdated || !havePreviousCategories) {
            // Stored only on the fetch path, so the next comparison is made against the state that
            // was last requested.
            lastGlobalState = newState
            // Applies the new state to the shared query before requestData sends that same object.
            newState.updatePersonalizerQuery(query)
            analytics.dtpChangedFromCriteria(newState.searchTime, newState.covers)
            requestData(query)
        } else {
            setViewState(State.SHOW_DATA)
        }

        // Protect against possible NPEs when view isn't attached
        view?.showDTP(newState.covers, newState.searchTime.time)
        displayLocation(newState.location)
    }

    /**
     * Stores the given state and updates the view's progress and categories accordingly.
     */
    fun setViewState(state: State) {
        // Recorded even when no view is attached, so the state can be replayed later.
        lastState = state

        view?.let { view ->
            when (state) {
                SearchStartPresenter.State.START_PROGRESS -> view.startProgress()
                SearchStartPresenter.State.SHOW_DATA -> {
                    view.stopProgress()
                    // categoriesData is null after a failed fetch, and the view receives it
                    // unchanged.
                    view.showCategories(categoriesData, query)
                }
            }
        }
    }

    /**
     * Progress starts first. The query is then updated for recommendations using its lead time,
     * and only after that is it fetched on the io-to-main scheduler, with the subscription added
     * to compositeDisposable.
     */
    fun requestData(searchParams: PersonalizerQuery) {
        setViewState(State.START_PROGRESS)
        personalizerQueryHelper.updateQueryForRecommendations(
            searchParams,
            getLeadTime(searchParams),
            dtpState,
            featureConfigManager)

        adjustTimeForLocation(location)

        interactor?.fetchCategories(searchParams)
            ?.compose(schedulerProvider.ioToMainSingleScheduler())
            ?.subscribe(
                { dto ->
                    processData(dto)
                },
                { error ->
                    Timber.e(error)
                    // A failure still ends the progress by showing null data, which also makes the
                    // next global update fetch again.
                    processData(null)
                }
            )?.let { compositeDisposable.add(it) }
    }

    fun processData(data: SearchCategoriesDto?) {
        this.categoriesData = data
        setViewState(State.SHOW_DATA)
    }

    /**
     * Adjusts the query's date time for the given location and informs the view when it has been adjusted.
     */
    fun adjustTimeForLocation(location: ParcelableBaseLocation?) {
        if (location == null) {
            return
        }

        // Current and unknown locations leave the query time unchanged.
        if (location.locationType == LocationType.CURRENT || location.locationType == LocationType.UNKNOWN) {
            return
        }

        val oldLocation = this.query.searchLocation
        // Marked as user-set before the adjustment is tried, and it stays set even when the result
        // is false.
        this.query.isUserSetTime = true
        val newLocation = searchUtilWrapper.changeLocationAdjustTime(
            this.query, location)
        // On a false result the view is told nothing.
        if (!newLocation) {
            return
        }

        val dt = this.query.dateTime ?: return
        this.query.setSearchTime(dt, this.query.isUserSetTime)
        // Party size falls back to the global DTP state when the query has none.
        val covers = this.query.covers ?: dtpState.currentStateValue.covers

        view?.showDTP(covers, dt.time)
        // The message receives the location from before the change as well as the new one.
        view?.showTimeAdjustedMessage(oldLocation, location, dt)
    }

    /**
     * @param query The search parameters
     * @return Return the lead time between the date time in the search params and now.
     */
    fun getLeadTime(query: PersonalizerQuery): Int {
        val currentTimeZone = timeZoneManager.`default`

        val calendarSelectedTime = Calendar.getInstance()
        // The query's own time takes precedence over the global search time.
        calendarSelectedTime.time = query.dateTime ?: dtpState.currentStateValue
            .searchTime
        calendarSelectedTime.timeZone = currentTimeZone

        val calendarNow = Calendar.getInstance()
        calendarNow.timeZone = currentTimeZone

        // Minutes from now until the chosen time, truncated toward zero and negative for past
        // times. For example, a time 90.5 minutes ahead gives 5,430,000 ms and returns 90.
        return TimeUnit.MILLISECONDS.toMinutes(calendarSelectedTime.timeInMillis - calendarNow.timeInMillis).toInt()
    }

    fun displayLocation(location: ParcelableBaseLocation?) {
        view?.let { view ->
            if (location?.description != null) {
                view.showLocation(location.description)
            } else {
                view.showUnknownLocation()
            }
        }
    }

    /**
     * Initializes the presenter once with the given search parameters.
     *
     * @param searchParameters The search parameters that this page will use to determine content
     */
    fun init(searchParameters: PersonalizerQuery) {
        // Later calls are ignored, so the query and initial location remain those from the first
        // call.
        if (!initialized) {
            initialized = true
            this.query = searchParameters
            this.initialLocation = query.searchLocation
        }
    }

    fun tappedSearch() {
        view?.let { view ->
            view.launchSearchAutocomplete(this.query.term)
        }
    }

    fun tappedDtp() {
        val params = this.getSearchParams()
        val dateTime = query.dateTime ?: dtpState.currentStateValue.searchTime
        // Passed as not user-set, unlike in adjustTimeForLocation.
        params.setSearchTime(dateTime, false)
        // Covers can be null here, because there is no fallback to the global state as there is in
        // adjustTimeForLocation.
        params.covers = this.query.covers

        this.view?.let { view -> view.launchDTP(params) }
    }

    fun postNewLocation(selectedLocation: ParcelableBaseLocation?) {
        dtpState.postNewLocation(selectedLocation)
    }

    fun getSearchParams(): PersonalizerQuery {
        // A new object on each call, kept separate from the shared query.
        val query = PersonalizerQuery()
        query.collection = null
        if (location is ParcelableBaseLocation) {
            query.searchLocation = location as ParcelableBaseLocation
        }
        return query
    }
}
