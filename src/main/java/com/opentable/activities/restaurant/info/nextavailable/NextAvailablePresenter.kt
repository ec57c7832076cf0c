/*
 * Runs a screen that shows a restaurant's suggested future availability on a month calendar, along
 * with the time slots for a chosen day. init stores the booking context once. Attaching a view
 * then either loads availability through the interactor or reuses the list already held, and ends
 * in setCalendar. setCalendar, onMonthSelected and onDateSelected share the presenter's date
 * state: the filtered availability list, its first and last usable dates, the selected day and the
 * month being browsed. Tapping a slot opens either ticket details or a booking confirmation, and
 * both carry bookingHelper.
 */
package com.opentable.activities.restaurant.info.nextavailable

import androidx.appcompat.app.AppCompatActivity

import com.opentable.activities.restaurant.info.BookingHelper
import com.opentable.analytics.adapters.RestaurantOpenTableAnalyticsAdapter
import com.opentable.analytics.models.RestaurantProfileBehaviorData
import com.opentable.analytics.models.RestaurantSource
import com.opentable.dataservices.mobilerest.model.AvailabilityRequest
import com.opentable.dataservices.mobilerest.model.PointRewardPolicy
import com.opentable.dataservices.mobilerest.model.TicketDetails
import com.opentable.dataservices.mobilerest.model.TimeSlot
import com.opentable.dataservices.mobilerest.model.loyalty.DiningRewardData
import com.opentable.dataservices.mobilerest.model.restaurant.AvailabilityResult
import com.opentable.dataservices.mobilerest.model.restaurant.AvailabilitySlots
import com.opentable.helpers.BookingArguments
import com.opentable.models.Restaurant
import com.opentable.mvp.DaggerPresenter
import com.opentable.timeslot.SlotLockRepository
import com.opentable.utils.FeatureConfigManager
import com.opentable.utils.SchedulerProvider
import com.opentable.utils.updateTimeSlotsWithIsoCountryCode

import java.util.Calendar
import java.util.Date

import timber.log.Timber

/**
 * The view and interactor come from DaggerPresenter and can be null, so every call on them here is
 * guarded with a null check.
 */
class NextAvailablePresenter(private val featureConfigManager: FeatureConfigManager,
            private val slotLockRepository: SlotLockRepository,
            private val analytics: RestaurantOpenTableAnalyticsAdapter,
            schedulerProvider: SchedulerProvider,
            interactor: NextAvailableMVPInteractor) : DaggerPresenter<`NextAvailableContract$View`, NextAvailableMVPInteractor>(interactor, schedulerProvider) {
    /**
     * bookingHelper and restaurant are set only in init, so methods that read them must not run
     * before init.
     */
    lateinit var bookingHelper: BookingHelper

    lateinit var restaurant: Restaurant
    var isFavoriteRestaurant: Boolean = false
        private set
    var partySize: Int = 0
        private set
    var campaignId: String? = null
        private set

    //Ticketing
    private var ticketExperiences: List<TicketDetails>? = null

    var diningRewardData: DiningRewardData? = null
        private set

    var diningRewardPolicy: PointRewardPolicy? = null
        private set

    var behaviorData: RestaurantProfileBehaviorData? = null
        private set

    /**
     * Guards init so that a second call keeps the values from the first call.
     */
    private var initialized: Boolean = false
    /**
     * Read by fetchSuggestedAvailability, so init must run before any fetch.
     */
    private lateinit var availabilityRequest: AvailabilityRequest

    /**
     * Null or empty means nothing usable is loaded yet. findFirstAvailableDate and
     * findLastAvailableDate scan this list from its start and from its end, in its given order.
     */
    private var suggestedAvailability: List<AvailabilitySlots>? = null
    private var earliestAvailable: Date? = null
    private var lastAvailable: Date? = null

    /**
     * browsingDate is the month last reached with the previous or next arrows. selectedDate is the
     * last non-null day passed to onDateSelected.
     */
    private var browsingDate: Date? = null
    private var selectedDate: Date? = null

    fun init(bookingHelper: BookingHelper,
             availabilityRequest: AvailabilityRequest,
             restaurant: Restaurant,
             isFavorite: Boolean,
             campaignId: String?,
             diningRewardPolicy: PointRewardPolicy?,
             behaviorData : RestaurantProfileBehaviorData?) {
        if (!initialized) {
            this.bookingHelper = bookingHelper
            // The helper gets this presenter's slot lock repository, and its restaurant, if
            // present, is tagged as coming from future availability.
            this.bookingHelper.slotLockRepository = slotLockRepository
            this.bookingHelper.restaurant
                    ?.restaurantSource = RestaurantSource.FUTURE_AVAILABILITY
            this.restaurant = restaurant
            isFavoriteRestaurant = isFavorite
            partySize = availabilityRequest.partySize
            this.campaignId = campaignId
            this.ticketExperiences = ticketExperiences
            diningRewardData = bookingHelper.diningRewardData
            this.diningRewardPolicy = diningRewardPolicy
            this.behaviorData = behaviorData
            this.availabilityRequest = availabilityRequest
            initialized = true
        }
        // This sits outside the guard, so every init call tracks the event, including repeated
        // calls.
        analytics.trackRestpfPushedIntoFutureAvailability()
    }

    override fun onViewAttached(view: `NextAvailableContract$View`) {
        // Each attach either refetches or redraws from the data already held.
        handleSuggestedAvailability()
    }

    fun handleSuggestedAvailability() {
        // An empty list also triggers a fetch, including a list that was emptied by the offers
        // filter.
        if (suggestedAvailability == null || suggestedAvailability!!.isEmpty()) {
            fetchSuggestedAvailability()
        } else {
            setCalendar()
        }
    }

    fun handleNoSuggestedAvailability() {
        // Reached when there is no interactor or when the fetch fails. The error is logged with
        // the restaurant before the view shows the error state.
        Timber.e(Exception("NextAvailableActivity started without data. Restaurant: $restaurant"))
        view?.apply {
            showNoAvailabilityError()
        }
    }

    fun fetchSuggestedAvailability() {
        val interactor = interactor
        if (interactor != null) {
            view?.apply {
                showLoadingIndicator()
            }
            // The subscription is kept in compositeDisposable so its lifetime follows the
            // presenter's disposables.
            compositeDisposable.add(
                    interactor.fetchSuggestedAvailability(availabilityRequest)
                            .compose(schedulerProvider.ioToMainSingleScheduler())
                            .subscribe({ availabilityResult ->
                                view?.apply {
                                    hideLoadingIndicator()
                                }
                                // This must come before setCalendar, which reads
                                // suggestedAvailability, earliestAvailable and lastAvailable.
                                updateAvailabilityWith(availabilityResult)
                                setCalendar()
                            }, { handleNoSuggestedAvailability() }))
        } else {
            handleNoSuggestedAvailability()
        }
    }

    fun updateAvailabilityWith(availabilityResult: AvailabilityResult) {
        suggestedAvailability = availabilityResult.suggestedAvailability

        // When only offers are shown, days without offers are dropped before the first and last
        // dates are computed. The calendar range and checked days then reflect offer days only.
        if (bookingHelper.showOnlyOffers()) {
            suggestedAvailability = suggestedAvailability
                    ?.filter { it.hasOffers() }
        }

        earliestAvailable = findFirstAvailableDate(suggestedAvailability)
        lastAvailable = findLastAvailableDate(suggestedAvailability)
        // Kept so launchConfirmation can match a ticket slot to its experience by id.
        ticketExperiences = availabilityResult.ticketExperiences
    }

    fun setCalendar() {
        // The range runs from now to the last usable day, which may be null.
        view?.apply { setCalendarDateRange(Date(), lastAvailable) }

        // An earlier selection wins over the earliest available day, so a redraw keeps the user's
        // chosen day.
        val date = if (selectedDate != null) selectedDate else earliestAvailable
        date?.apply {
            view?.apply { setCalendarDate(date) }
        }

        // Both calls read the picker's date, so they must run after setCalendarDate has moved the
        // picker.
        updateCalendarAvailability()
        enablePreviousNext()

        date?.apply {
            // This pushes that day's slots to the view and stores the date as selectedDate.
            onDateSelected(this)

            val calendar = Calendar.getInstance().apply { time = date }
            view?.setCalendarSelectedDay(calendar.get(Calendar.DAY_OF_MONTH))
        }

        // Jump back to the month the user was browsing if it differs from the selected date's month
        val browsing = browsingDate
        // Example: the selected day is in March and the user had paged to May. The calendar first
        // shows March, then the months differ, so it returns to May and recomputes the checked
        // days and arrows. Only month and year are compared.
        if (browsing != null && date != null) {
            val calendar = Calendar.getInstance().apply { time = browsing }
            val browsingMonth = calendar.get(Calendar.MONTH)
            val browsingYear = calendar.get(Calendar.YEAR)

            calendar.time = date
            val currentMonth = calendar.get(Calendar.MONTH)
            val currentYear = calendar.get(Calendar.YEAR)

            if (browsingMonth != currentMonth || browsingYear != currentYear) {
                view?.apply {
                    setCalendarDate(browsing)
                }
                updateCalendarAvailability()
                enablePreviousNext()
            }
        }
    }

    /**
     * Clears every day, then checks each day of the picker's month that has at least one time
     * slot. After that, it marks selectedDate when it falls in the same month.
     */
    fun updateCalendarAvailability() {
        view?.apply {
            clearCalendarDays()
        }

        suggestedAvailability?.apply {
            val viewCal = Calendar.getInstance().apply {
                time = view?.calendarPickerDate
            }
            val month = viewCal.get(Calendar.MONTH)
            val tmpCal = Calendar.getInstance()

            suggestedAvailability?.apply {
                forEach {
                    // Days whose timeSlots are null or empty stay unchecked.
                    if (it.timeSlots?.size ?: 0 > 0) {
                        tmpCal.time = it.dateTime
                        if (tmpCal.get(Calendar.MONTH) == month) {
                            view?.apply {
                                setCalendarCheckedDay(tmpCal.get(Calendar.DAY_OF_MONTH), true)
                            }
                        }
                    }
                }
            }

            selectedDate?.apply {
                viewCal.time = selectedDate
                if (viewCal.get(Calendar.MONTH) == month) {
                    view?.apply {
                        setCalendarSelectedDay(viewCal.get(Calendar.DAY_OF_MONTH))
                    }
                }
            }
        }
    }

    fun enablePreviousNext() {
        // Turns a calendar into an absolute month number so comparisons work across years. For
        // example, December of year Y is 12Y+11 and January of Y+1 is 12Y+12, which is one
        // greater.
        val monthCount : (Calendar) -> Int = { calendar -> calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH) }

        val startCal = Calendar.getInstance()
        earliestAvailable?.apply {
            startCal.time = this
        }
        val earliestAvailableCount = monthCount(startCal)

        // endCal is the same Calendar instance as startCal. With no lastAvailable, it therefore
        // keeps the earliest month, or the current month if earliestAvailable is also null.
        val endCal = startCal
        lastAvailable?.apply {
            endCal.time = this
        }
        val lastAvailableCount = monthCount(endCal)

        val currCal = Calendar.getInstance()
        currCal.time = view?.calendarPickerDate

        // Previous is enabled only when the picker's month is after the earliest month, and next
        // only when it is before the last. Example: with earliest 100, last 103 and picker 100,
        // first is false and last is true.
        val first = earliestAvailableCount < monthCount(currCal)
        val last = monthCount(currCal) < lastAvailableCount

        view?.apply {
            updateEnabledPreviousNext(first, last)
        }
    }

    fun trackRestpfBackedOutOfFutureAvailability() {
        analytics.trackRestpfBackedOutOfFutureAvailability()
    }

    fun launchConfirmation(timeSlot: TimeSlot, bookingArgs: BookingArguments) {
        // The ticket path needs both the feature flag and a ticket slot. ticketDetails is the
        // first experience with a matching id, or null when there is none or no list is held.
        if (featureConfigManager.isTicketingEnabled && timeSlot.isTicket) {
            bookingArgs.isTicket = true
            bookingArgs.ticketDetails = ticketExperiences?.firstOrNull { it.experienceId == timeSlot.ticketExperienceId }
            view?.apply {
                showTicketDetails(timeSlot, bookingArgs, bookingHelper)
            }
        } else {
            view?.apply {
                showConfirmation(bookingArgs, bookingHelper)
            }
        }
    }

    /**
     * A null date is ignored. The view receives that day's slots before selectedDate is updated,
     * and selectedDate is stored even when no view is attached.
     */
    fun onDateSelected(selectedDate: Date?) {
        selectedDate?.apply {
            view?.apply {
                updateTimeSlots(selectedDate, getSelectedAvailability(selectedDate), bookingHelper)
            }
            this@NextAvailablePresenter.selectedDate = this
        }
    }

    fun onPreviousMonthSelected() {
        analytics.trackTappedBackwardMonthOnVFACalendar()
        onMonthSelected(-1)
    }

    fun onNextMonthSelected() {
        analytics.trackTappedForwardMonthOnVFACalendar()
        onMonthSelected(1)
    }

    fun onActivityCreate(appCompatActivity: AppCompatActivity) {
        bookingHelper.onActivityCreated(appCompatActivity)
    }

    /**
     * Moves the picker by delta months from its current date, and Calendar.add rolls the year. For
     * example, -1 from January gives December of the year before. The calendar is redrawn, and
     * then browsingDate records the new picker date. Nothing happens when there is no view or
     * picker date.
     */
    fun onMonthSelected(delta: Int) {
        view?.calendarPickerDate?.apply pickerDate@{
            val calPicker = Calendar.getInstance().apply {
                time = this@pickerDate
                add(Calendar.MONTH, delta)
            }
            view?.apply {
                setCalendarDate(calPicker.time)
            }

            updateCalendarAvailability()
            enablePreviousNext()

            browsingDate = view?.calendarPickerDate
        }
    }

    /**
     * Matches the day by year and day of year and returns the first match, or null. Each entry
     * visited up to and including the match has its slots updated with the restaurant's country
     * code.
     */
    fun getSelectedAvailability(date: Date): AvailabilitySlots? {
        val calendar = Calendar.getInstance().apply {
            time = date
        }
        val day = calendar.get(Calendar.DAY_OF_YEAR)
        val year = calendar.get(Calendar.YEAR)

        suggestedAvailability?.apply {
            suggestedAvailability?.forEach {
                calendar.time = it.dateTime
                updateTimeSlotsWithIsoCountryCode(it, restaurant.isoCountryCode)
                if (calendar.get(Calendar.YEAR) == year &&
                        calendar.get(Calendar.DAY_OF_YEAR) == day) {
                    return it
                }
            }
        }

        return null
    }

    /**
     * Returns the first day in list order that has slots and is not before today, comparing year
     * first and then day of year. Example: today is day 40, with slots on day 38 and on day 41, so
     * day 41 is returned. Returns null when every day with slots is in the past.
     */
    fun findFirstAvailableDate(suggestedAvailability: List<AvailabilitySlots>?): Date? {

        if (suggestedAvailability == null || suggestedAvailability.isEmpty()) {
            return null
        }

        val calendar = Calendar.getInstance()
        val currDay = calendar.get(Calendar.DAY_OF_YEAR)
        val currYear = calendar.get(Calendar.YEAR)

        suggestedAvailability.forEach {
            if (it.timeSlots?.size ?: 0 > 0) {
                val date = it.dateTime
                calendar.let {
                    it.time = date
                    val year = it.get(Calendar.YEAR)
                    if (year > currYear ||
                            year == currYear &&
                            it.get(Calendar.DAY_OF_YEAR) >= currDay) {
                        return date
                    }
                }
            }
        }

        return null
    }

    /**
     * Applies the same rule as findFirstAvailableDate while scanning from the end, so it returns
     * the last such day in list order.
     */
    fun findLastAvailableDate(suggestedAvailability: List<AvailabilitySlots>?): Date? {
        if (suggestedAvailability == null || suggestedAvailability.isEmpty()) {
            return null
        }

        val calendar = Calendar.getInstance()
        val currDay = calendar.get(Calendar.DAY_OF_YEAR)
        val currYear = calendar.get(Calendar.YEAR)

        val len = suggestedAvailability.size
        for (i in len - 1 downTo 0) {
            val slot = suggestedAvailability[i]

            if (slot.timeSlots?.size ?: 0 > 0) {
                val date = slot.dateTime
                calendar.let {
                    it.time = date
                    val year = it.get(Calendar.YEAR)
                    if (year > currYear ||
                            year == currYear &&
                            it.get(Calendar.DAY_OF_YEAR) >= currDay) {
                        return date
                    }
                }
            }
        }
        return null
    }

    /**
     * True only when init received a policy and bookingHelper supplied reward data.
     */
    fun isRedeemingReward() : Boolean {
        return diningRewardPolicy != null && diningRewardData != null
    }
}
