/*
 * Loads the signed-in user's reservation history and turns it into one sectioned list for the
 * view: an upcoming header and items, then availability alerts, then a past header and items. When
 * the showAllReservations flag is on, history is fetched page by page; each new page is appended
 * to the held response in `data`, and the whole list is rebuilt. When the flag is off, a legacy
 * list is fetched once. `init` subscribes to reservation and alert events, which keeps the list in
 * step after cancellations and edits. `listenForUserChanges` and `onStop` must be called as a pair
 * so that user listeners are added and then removed.
 */
package com.opentable.activities.reservations

import com.android.volley.VolleyError
import com.opentable.activities.restaurant.info.availabilityalerts.AvailabilityAlertInteractor
import com.opentable.analytics.adapters.SearchOpenTableAnalyticsAdapter
import com.opentable.analytics.models.AppPage
import com.opentable.analytics.util.AnalyticsV2HelperWrapper
import com.opentable.data.adapter.mapper.ReservationMapper
import com.opentable.dataservices.mobilerest.model.user.ReservationHistory
import com.opentable.models.User
import com.opentable.helpers.ABTestsWrapper
import com.opentable.helpers.ResourceHelperWrapper
import com.opentable.helpers.UserDetailManager
import com.opentable.interactors.ReservationInteractor
import com.opentable.interactors.ReservationMVPInteractor
import com.opentable.models.Reservation
import com.opentable.mvp.DaggerPresenter
import com.opentable.utils.ABTests
import com.opentable.utils.FeatureConfigManager
import com.opentable.utils.SchedulerProvider
import com.opentable.utils.isAvailabilityAlertsEnabled

import timber.log.Timber

import java.util.Date

class ReservationsPresenter(
        private val userDetailManager: UserDetailManager,
        private val analyticsHelper: AnalyticsV2HelperWrapper,
        private val searchAnalytics: SearchOpenTableAnalyticsAdapter,
        private val reservationInteractor: ReservationMVPInteractor,
        private val availabilityAlertInteractor: AvailabilityAlertInteractor,
        private val reservationMapper: ReservationMapper,
        private val featureConfigManager: FeatureConfigManager,
        private val abTestsWrapper: ABTestsWrapper,
        private val resourceHelperWrapper: ResourceHelperWrapper,
        schedulerProvider: SchedulerProvider): DaggerPresenter<ReservationsView, ReservationMVPInteractor>(null, schedulerProvider) {

    /**
     * Page last requested. A fresh fetch sets it to 1 and `fetchMore` raises it by one. A paging
     * error sets it to -1, which stops further paging until the next fresh fetch.
     */
    private var page: Int = 1
    /**
     * Guards `init`, so the subscriptions and A/B test recording happen once for each presenter
     * instance.
     */
    private var initialized = false
    /**
     * The paged history held so far, including merged later pages. It stays null until the first
     * paged response arrives, and the legacy path never sets it.
     */
    private var data: ReservationHistory? = null

    fun init() {
        if (!initialized) {
            initialized = true
            subscribeToReservationAndAvailabilityAlertEvents()
            abTestsWrapper.recordTest(ABTests.Test.SHOW_ALL_RESO)
            abTestsWrapper.recordTest(ABTests.Test.HISTORY_TAB)
        }
    }

    /**
     * Every attach fetches the history again, so returning to the screen shows fresh data.
     */
    override fun onViewAttached(view: ReservationsView) {
        fetchReservationHistory()
    }

    /**
     * Display reservations
     * @param reservations
     */
    private fun displayReservations(reservations: List<ReservationItem>) {
        view?.showReservations(reservations)
    }

    /**
     * A failed user load only hides the spinner and shows no error to the user.
     */
    private val userChangeErrorListener = object : UserDetailManager.UserChangeErrorListener {
        override fun onError(error: VolleyError) {
            view?.showLoading(false)
        }
    }

    private val userChangeListener = object : UserDetailManager.UserChangeListener {
        override fun onUserChange(user: User) {
            // Logged-out changes are ignored, so the list is neither cleared nor refetched for
            // them.
            if (user.isLoggedIn()) {
                updateCorrelationId(user)
                fetchReservationHistory()
            }
        }
    }

    fun listenForUserChanges() {
        userDetailManager.addUserChangeListener(userChangeListener)
        userDetailManager.addUserChangeErrorListener(userChangeErrorListener)
    }

    fun onStop() {
        userDetailManager.removeUserChangeListener(userChangeListener)
        userDetailManager.removeUserChangeErrorListener(userChangeErrorListener)
    }

    /**
     * The default argument reads the current user from the manager. The id is set only on the
     * upcoming reservations page, and it may be null if the user has no reservations object.
     */
    fun updateCorrelationId(user: User = userDetailManager.user) {
        if (view?.appPage == AppPage.UPCOMING_RESERVATION) {
            val reservations = user.reservations
            val corId = reservations?.correlationId
            analyticsHelper.setCorrelationId(corId)
        }
    }

    private fun subscribeToReservationAndAvailabilityAlertEvents() {
        // Each reservation change event is routed through `reservationChanged`. The disposable
        // goes into `compositeDisposable`, so it is released along with the presenter's other
        // work.
        reservationInteractor.reservationBehaviorSubject
                .observeOn(schedulerProvider.mainThreadScheduler)
                .subscribeOn(schedulerProvider.mainThreadScheduler)
                .subscribe(
                        { reservationChanged(it) },
                        { e -> Timber.e(e) }
                ).apply { compositeDisposable.add(this) }

        availabilityAlertInteractor.getAvailabilityAlertBehaviorSubject()
                .observeOn(schedulerProvider.mainThreadScheduler)
                .subscribeOn(schedulerProvider.mainThreadScheduler)
                .subscribe(
                        {
                            // Any alert event shows the spinner and forces a user reload. The list
                            // is refetched only through `userChangeListener`, so this depends on
                            // `listenForUserChanges` having been called.
                            view?.showLoading(true)
                            userDetailManager.loadUser(true)
                        },
                        { e -> Timber.e(e) }
                ).apply { compositeDisposable.add(this) }
    }


    /**
     * Distribute between removeReservation / updateExistingReservation
     * @param event ReservationChange events
     */
    fun reservationChanged(event: ReservationInteractor.ReservationChangeEvent) {
        // Only CANCEL removes a reservation; every other event type is treated as an update or
        // insert.
        when (event.type) {
            ReservationInteractor.ReservationChangeEventType.CANCEL -> {
                val reservation = event.reservation
                removeReservation(reservation)
            }
            else -> {
                val reservation = event.reservation
                updateExistingReservation(reservation)
            }
        }
    }

    /**
     * remove an existing reservation from user data and reservation screen
     * @param reservation
     */
    private fun removeReservation(reservation: Reservation) {
        // remove reservation in user data
        userDetailManager.removeReservation(reservation.id)

        // and from the pages held, which the next page is merged into
        data?.apply {
            // An entry matches only if both the confirmation number and the restaurant id match.
            // `totalCount` is lowered only when something was removed, so the held-size versus
            // total check in `fetchMore` stays consistent. For example, 20 held of 25 becomes 19
            // held of 24.
            if (history?.removeAll { it.confirmationNumber == reservation.confirmationNumber && it.restaurant?.id == reservation.restaurantId } == true) {
                totalCount--
            }
        }

        // remove reservation view in screen
        view?.reservationsAdapter?.apply {
            removeReservation(reservation)
        }
    }

    /**
     * Update or add existing reservation from user data and reservation screen
     * @param reservation
     */
    private fun updateExistingReservation(reservation: Reservation) {
        // update or insert reservation in user data
        userDetailManager.upsertReservation(reservation.asReservationHistoryItem())

        // The count is read before `getIndexOfReservation`, because the insert-or-change choice
        // below compares it with the count after that call. A negative index sends no notification
        // at all.
        view?.reservationsAdapter?.apply {
            // get previous reservation count
            val previousReservationCount = itemCount
            getIndexOfReservation(reservation).takeIf { index -> index >= 0 }?.also { index ->
                // a grown item count means the reservation was newly added
                if (itemCount > previousReservationCount) {
                    notifyItemInserted(index)
                } else {
                    notifyItemChanged(index)

                }
            }
        }
    }

    fun fetchReservationHistory() {
        // The feature flag is read on each call, so switching it changes which source the next
        // fetch uses.
        if (featureConfigManager.showAllReservations()) {
            view?.showLoading(true)
            // Resetting to 1 restarts paging and also clears the -1 state left by a paging error.
            page = 1
            val disposable = reservationInteractor.fetchReservationHistory(page)
                    .compose(schedulerProvider.ioToMainSingleScheduler())
                    .subscribe({
                        handleResponse(it)
                    }, {
                        handleError(it)
                    })
            compositeDisposable.add(disposable)
        } else {
            // The legacy path shows no spinner and leaves `data` untouched.
            val disposable = reservationInteractor.fetchLegacyReservations()
                    .compose(schedulerProvider.ioToMainSingleScheduler())
                    .subscribe({
                        handleLegacyResponse(it.toMutableList())
                    }, {
                        handleError(it)
                    })
            compositeDisposable.add(disposable)
        }
    }

    fun fetchMore() {
        if (featureConfigManager.showAllReservations()) {
            // page stays above zero until a paging error occurs; nothing is asked for once every
            // reservation of the history is held.
            if (page > 0 && (data?.history?.size ?: 0) < (data?.totalCount ?: 0)) {
                view?.showLoading(true)
                // The page number is raised before the request. If the request fails,
                // `handleError` replaces it with -1 instead of rolling it back.
                page++
                val disposable = reservationInteractor.fetchReservationHistory(page)
                        .compose(schedulerProvider.ioToMainSingleScheduler())
                        .subscribe({
                            updateResponse(it)
                        }, {
                            // Passing `true` keeps the items already shown instead of showing the
                            // error screen, and it disables further paging.
                            handleError(it, true)
                        })
                compositeDisposable.add(disposable)
            }
        }
    }

    private fun handleLegacyResponse(data: MutableList<ReservationItem>) {
        view?.showLoading(false)

        val reservationData = mutableListOf<ReservationItem>()

        // Move non-upcoming reservations to the end of the list
        if(data.size > 1) {
            // The sort is stable, and false sorts before true. Past reservations therefore move to
            // the end, while upcoming entries and entries without a reservation keep their
            // relative order.
            data.sortBy {
                val reservation = it.reservation
                reservation != null && !reservation.isUpcoming
            }
        }

        val upcoming = data
                .filter {
                    val reservation = it.reservation
                    reservation != null && reservation.isUpcoming
                }
                .toMutableList()
        if (upcoming.isNotEmpty()) {
            // Each header carries the number of items in its section.
            reservationData.add(ReservationItem.Header(ReservationItem.Header.Type.UPCOMING_RESERVATION, upcoming.size))
            reservationData.addAll(upcoming)
        }

        // index of the last alert, -1 if there is none
        val boundaryIndex = data
                .indexOfLast {
                    it.alert != null
                }

        // get all alerts that haven't ended yet
        val saveReservationAlerts = data
                .filter {
                    it.alert != null
                }
                .filter {
                    val endDate = it.alert?.endDateTime
                    // Alerts ending now or later are kept. An alert with no end date is dropped.
                    endDate != null && endDate.compareTo(Date()) >= 0
                }.toMutableList()

        if (isAvailabilityAlertsEnabled(resourceHelperWrapper, featureConfigManager) && boundaryIndex > -1 && saveReservationAlerts.isNotEmpty()) {
            reservationData.add(ReservationItem.Header(ReservationItem.Header.Type.ALERT, saveReservationAlerts.size))

            // The two sorts are stable, so the final order is by start time, with ties ordered by
            // restaurant name. Null keys sort first.
            val sortedAlerts = saveReservationAlerts
                    .asSequence()
                    .sortedBy { it.alert?.restaurant?.name } // sort by restaurant name
                    .sortedBy { it.alert?.startDateTime } // sort by dateTime
                    .toMutableList()
            if (sortedAlerts.isNotEmpty()) {
                reservationData.addAll(sortedAlerts)
            }
        }

        val past = data
                .filter {
                    val reservation = it.reservation
                    reservation != null && !reservation.isUpcoming
                }.toMutableList()
        if (past.isNotEmpty()) {
            reservationData.add(ReservationItem.Header(ReservationItem.Header.Type.PAST_RESERVATION, past.size))
            reservationData.addAll(past)
        }
        displayReservations(reservationData)

    }

    /**
     * Rebuilds the whole list from a response. It is used both for a first page and for the merged
     * `data`.
     */
    private fun handleResponse(response: ReservationHistory) {
        view?.showLoading(false)
        // The response is kept so that `fetchMore` can merge later pages into it and cancellations
        // can edit it.
        data = response
        val result: MutableList<ReservationItem> = mutableListOf()
        // This is the server's total count, not the held list size. Inside the past-section block
        // below, the bare `size` still resolves to this local value, because in Kotlin a local
        // variable takes precedence over a member of the receiver.
        val size = response.totalCount
        val email = userDetailManager.user.email

        // *******
        // process reservations
        // *******
        // Move non-upcoming reservations to the end of the list


        response.history?.apply {
            // This sorts the held list in place, upcoming first, so `data` keeps this order for
            // later merges.
            if(!(this.size <= 1)) {
                sortBy {
                    !it.isUpcoming
                }
            }
        }


        // get upcoming reservation index from response
        val upcomingReservationCount = response.history?.indexOfLast {
            it.isUpcoming
        } ?: -1


        if (size > 0 && upcomingReservationCount > -1) {
            response.history?.apply {
                result.add(ReservationItem.Header(ReservationItem.Header.Type.UPCOMING_RESERVATION, upcomingReservationCount + 1))
                // Add upcoming reservations
                for (i in 0..upcomingReservationCount) {
                    getOrNull(i)?.let { upcomingReservationItem ->
                        val reservation = reservationMapper.mapToReservation(upcomingReservationItem, email)
                        result.add(ReservationItem.Reservation(reservation))
                    }
                }
            }
        }

        // *******
        // process availability alerts
        // *******
        if (isAvailabilityAlertsEnabled(resourceHelperWrapper, featureConfigManager)) {
            // A missing end date becomes -1 and is filtered out. The ordering matches the legacy
            // path: by start time, then by restaurant name.
            val alerts = response.alerts?.asSequence()
                    ?.filter { (it.endDateTime?.compareTo(Date()) ?: -1) >= 0 }
                    ?.sortedBy { it.restaurant?.name } // sort by restaurant name
                    ?.sortedBy { it.startDateTime } // sort by dateTime
                    ?.map { ReservationItem.Alert(it) }?.toMutableList()
            if (alerts?.isNotEmpty() == true) {
                result.add(ReservationItem.Header(ReservationItem.Header.Type.ALERT, alerts.size))
                result.addAll(alerts)
            }
        }

        // add the rest of the reservations (all of these are past reservations)
        response.history?.apply {
            // The past section is skipped when the held list has no entries after the upcoming
            // ones.
            if(!(this.isNullOrEmpty() || this.isEmpty() || this.size <= upcomingReservationCount + 1)) {
                var startIndex = upcomingReservationCount + 1
                // Both the header count and the loop bound come from the total count, and
                // `getOrNull` skips indexes past the held list. For example, with a total of 45,
                // 20 held and 5 upcoming, the header says 40 but only indexes 5..19 are mapped.
                result.add(ReservationItem.Header(ReservationItem.Header.Type.PAST_RESERVATION, size - startIndex))
                for (i in startIndex until size) {
                    getOrNull(i)?.let {
                        val reservation = reservationMapper.mapToReservation(it, email)
                        result.add(ReservationItem.Reservation(reservation))
                    }
                }
            }
        }

        displayReservations(result)
    }

    /**
     * Runs only when an earlier page is held. The new page's alerts and history are appended, and
     * then the whole list is rebuilt and sorted again. If the held alerts list is null, the new
     * page's alerts are dropped.
     */
    private fun updateResponse(response: ReservationHistory) {
        data?.let { data ->
            response.alerts?.let { data.alerts?.addAll(it) }
            response.history?.let { data.history?.addAll(it) }
            handleResponse(data)
        }
    }

    /**
     * Without items, the error screen is shown. With items, `page` becomes -1, which blocks
     * `fetchMore` until `fetchReservationHistory` resets it.
     */
    private fun handleError(it: Throwable, hasItems: Boolean = false) {
        view?.showLoading(false)
        if (!hasItems) {
            view?.showError()
        } else {
            page = -1
        }
        Timber.e(it)

    }

}
