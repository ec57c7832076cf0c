/*
 * Holds the search criteria the user is editing and turns them into a PersonalizerQuery for the
 * view. The criteria are a free-text term or an autocomplete result, a time, a party size and a
 * favorites flag. init seeds them once from an incoming query, falling back to the DTP state.
 * onGlobalStateUpdate then keeps time, party size, location and the query in step with global
 * state. Click and close handlers change the search value and call buildPersonalizerQuery before
 * sending the view to results, the DTP screen or a restaurant profile.
 */
package com.opentable.activities.search

import androidx.fragment.app.Fragment

import com.opentable.analytics.adapters.SearchCriteriaAnalyticsAdapter
import com.opentable.analytics.models.RestaurantSource
import com.opentable.data.adapter.mapper.RestaurantMapper
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerAutocompleteResult
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQuery
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerSectionType
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability
import com.opentable.global.GlobalDTPState
import com.opentable.global.GlobalState
import com.opentable.helpers.ABTestsWrapper
import com.opentable.helpers.SessionHelper
import com.opentable.models.ParcelableBaseLocation
import com.opentable.mvp.DaggerPresenter
import com.opentable.utils.SchedulerProvider
import com.opentable.utils.SearchUtil
import com.opentable.utils.timezone.TimeZoneManager
import com.opentable.utils.updatePersonalizerQuery

import io.reactivex.disposables.CompositeDisposable

class SearchCriteriaPresenter(private val analytics: SearchCriteriaAnalyticsAdapter,
                              private val timeZoneManager: TimeZoneManager,
                              private val abTestsWrapper: ABTestsWrapper,
                              private val sessionHelper: SessionHelper,
                              globalDTPState: GlobalDTPState,
                              schedulerProvider: SchedulerProvider,
                              compositeDisposable: CompositeDisposable)
    : DaggerPresenter<SearchCriteriaContract.View, Any>(schedulerProvider = schedulerProvider,
        compositeDisposable = compositeDisposable, globalDTPState = globalDTPState) {

    /**
     * Edited in place by buildPersonalizerQuery; while it is null, every action that needs a query
     * does nothing.
     */
    var query: PersonalizerQuery? = null
        private set

    var isFavoritesSearch = false
        private set

    /**
     * Makes init run once, so a later call cannot overwrite values the user has already changed.
     */
    private var initialized: Boolean = false
    /**
     * Set by init; makes onViewAttached open the location input and also defines single-input
     * mode.
     */
    private var openLocationInput = false

    private var searchTime: Long = 0
    private var searchPartySize: Int = 0
    /**
     * The displayed value prefers searchTerm over autocompleteResult's name; closeWithRestaurant
     * sets both, so its typed term is what shows.
     */
    private var searchTerm: String? = null
    private var autocompleteResult: PersonalizerAutocompleteResult? = null
    private var userSetTime = false

    /**
     * Restores the buttons from the last global state and the current search value each time a
     * view attaches.
     */
    override fun onViewAttached(view: SearchCriteriaContract.View) {
        lastGlobalState?.let {
            view.updateDTPButton(it.searchTime.time, it.covers)
            view.updateLocationButton(it.location)
        }
        val updateTerm = searchTerm ?: autocompleteResult?.name
        view.updateSearchValueButton(updateTerm)
        if (openLocationInput) {
            openLocationInput(false)
        }
    }

    override fun showRestoreDTP(newState: GlobalState) {
        view?.showRestoreDTP(newState)
    }

    /**
     * A time or party size of 0 counts as unset and is replaced from DTP state; for example, a
     * query with covers 0 takes the global covers.
     */
    fun init(query: PersonalizerQuery?, openLocationInput: Boolean) {
        if (!initialized) {
            this.query = query
            searchTime = query?.dateTime?.time ?: 0
            searchPartySize = query?.covers ?: 0
            this.openLocationInput = openLocationInput
            userSetTime = query?.isUserSetTime ?: dtpState.isGlobalTimeSetByUser
            isFavoritesSearch = query?.isFavoritesSearch ?: false
            val queryTerm = query?.term
            // Precedence: an explicit term first, then primaryQuery, then cuisine, then attribute
            // tag.
            if (queryTerm.isNullOrEmpty()) {
                val primaryQuery = query?.primaryQuery?.name
                if (!primaryQuery.isNullOrEmpty()) {
                    when {
                        // A primaryQuery of section TYPE is kept as an autocomplete result; any
                        // other section keeps only its name as a plain term.
                        query?.primaryQuery?.let { it -> PersonalizerSectionType.TYPE == it.sectionType } == true ->
                            autocompleteResult = query.primaryQuery
                        else -> {
                            searchTerm = query?.primaryQuery?.name
                        }
                    }
                } else if (query?.cuisine != null) {
                    autocompleteResult = query.cuisine
                } else if (query?.attributeTag != null) {
                    autocompleteResult = query.attributeTag
                }
            } else {
                searchTerm = query?.term
            }
            // If caller did not initialize search time, set it from DTP state and mark as unset.
            if (searchTime == 0L) {
                searchTime = dtpState.currentStateValue.searchTime.time
                userSetTime = false
            }

            if (searchPartySize == 0) {
                searchPartySize = dtpState.currentStateValue.covers
            }
            initialized = true
        }
    }

    /**
     * Keeps the state for the next attach, because the view may be absent when the update arrives.
     */
    override fun onGlobalStateUpdate(newState: GlobalState) {
        lastGlobalState = newState
        // Read before the query is updated from the new state, so the message can show the
        // previous location.
        val oldLocation = query?.searchLocation
        if (newState.timeAdjustedForLocation) {
            view?.showTimeAdjustedMessage(oldLocation, newState.location, newState.searchTime)
            // Clears the event so the adjustment message is not shown again on the next update.
            dtpState.clearTimeAdjustmentEvent()
        }
        query?.let { updatePersonalizerQuery(newState, it) }
        searchTime = newState.searchTime.time
        searchPartySize = newState.covers
        view?.updateDTPButton(newState.searchTime.time, newState.covers)
        view?.updateLocationButton(newState.location)

    }

    fun searchButtonClick() {
        val query = buildPersonalizerQuery()
        if (query != null) {
            view?.showSearchResult(query)
            analytics.setRecentLocation(query.searchLocation)
        }
    }

    /**
     * Writes the current criteria into the stored query and returns that same object, or null if
     * init received none.
     */
    fun buildPersonalizerQuery(): PersonalizerQuery? {
        // A cleared value clears the query's term, cuisine and tag too.
        query?.term = searchTerm
        if (autocompleteResult != null) {
            // TYPE results fill cuisine and ATTRIBUTE_TAG results fill attributeTag; other
            // sections, such as a restaurant, leave both fields as they were.
            when (autocompleteResult!!.sectionType) {
                PersonalizerSectionType.TYPE -> query?.cuisine = autocompleteResult
                PersonalizerSectionType.ATTRIBUTE_TAG -> query?.attributeTag = autocompleteResult
                else -> {
                }
            }
        } else {
            query?.cuisine = null
            query?.attributeTag = null
        }
        query?.isFavoritesSearch = isFavoritesSearch
        // Location always comes from the current DTP state, not from the presenter's own fields.
        query?.searchLocation = dtpState.currentStateValue.location
        return query
    }

    fun searchValueButtonClick() {
        val updateTerm: String? = searchTerm ?: autocompleteResult?.name
        view?.showSearchValueAutoComplete(updateTerm)
    }

    /**
     * Clearing the value also leaves favorites mode, so the search goes back to all restaurants.
     */
    fun searchValueClearButtonClick() {
        isFavoritesSearch = false
        clearSearchValue()
        view?.updateSearchValueButton(null)
    }

    fun clearSearchValue() {
        autocompleteResult = null
        searchTerm = null
        // Also drops the last autocomplete type stored in the session under this key.
        sessionHelper.putSessionObject("search-autocomplete-last-type", null)
    }

    fun searchDTPButtonClick() {
        val query = buildPersonalizerQuery()
        if (query != null) {
            view?.showUniversalDTP(query)
            analytics.trackDTPOpened()
        }
    }

    fun analyticsFlushAdapter() {
        analytics.flushAdapter()
    }

    fun openLocationInput(showInput: Boolean) {
        view?.showLocationAutoComplete(showInput, dtpState.currentStateValue.location)
    }

    fun useCurrentLocation() {
        dtpState.postNewLocation(null)
    }

    /**
     * Resets everything to defaults: no value, the default reservation time, a party of 2, no
     * favorites, and a reset global state.
     */
    fun clearAll() {
        clearSearchValue()
        searchTime = SearchUtil.getDefaultReservationTime().time
        userSetTime = false
        searchPartySize = 2
        isFavoritesSearch = false
        dtpState.resetGlobalState()
        view?.updateSearchValueButton(null)
    }

    /**
     * Posts the location to global state with the "autocomplete" tag. In single-input mode it also
     * returns the location as the result, then closes the given fragment if there is one.
     */
    fun closeWithLocation(fragment: Fragment?, location: ParcelableBaseLocation?) {
        dtpState.postNewLocation(location, "autocomplete")
        if (inSingleInputMode()) {
            view?.setLocationResult(location)
        }
        fragment?.let { frag ->
            view?.close(frag)
        }

    }

    /**
     * Only single-input mode reports a result, which is null here.
     */
    fun closeAll() {
        if (inSingleInputMode()) {
            view?.setLocationResult(null)
        }
    }

    fun closeWithSearchTerm(searchTerm: String?) {
        this.searchTerm = searchTerm
        this.autocompleteResult = null
        isFavoritesSearch = false
        view?.updateSearchValueButton(searchTerm)
    }

    /**
     * Keeps both the typed term and the restaurant result, then maps the result to a
     * RestaurantAvailability to open its profile.
     */
    fun closeWithRestaurant(restaurant: PersonalizerAutocompleteResult, term: String) {
        this.searchTerm = term
        this.autocompleteResult = restaurant
        isFavoritesSearch = false
        startRestaurantProfile(RestaurantMapper.getInstance().availabilityFrom(restaurant))
    }

    fun closeWithAutocompleteResult(result: PersonalizerAutocompleteResult) {
        autocompleteResult = result
        searchTerm = null
        isFavoritesSearch = false
        view?.updateSearchValueButton(result.name)
    }

    fun closeWithAllRestaurants() {
        isFavoritesSearch = false
        clearSearchValue()
        view?.updateSearchValueButton(null)
    }

    /**
     * Favorites mode has no term, cuisine or tag, so the built query carries only
     * isFavoritesSearch set to true.
     */
    fun closeWithFavorites() {
        isFavoritesSearch = true
        clearSearchValue()
        view?.updateSearchValueButton(null)
    }

    /**
     * Records the restaurant id in the incented search session and marks the source as
     * autocomplete before building the query; the profile opens only if a query exists.
     */
    fun startRestaurantProfile(restaurant: RestaurantAvailability) {
        dtpState.updateIncentedSearchSession(restaurant.id)
        restaurant.restaurantSource = RestaurantSource.AUTOCOMPLETE
        val query = buildPersonalizerQuery()
        if (query != null) {
            view?.showRestaurantProfile(query, restaurant)
        }
    }

    /**
     * True exactly when init was asked to open the location input.
     */
    fun inSingleInputMode() = openLocationInput
}
