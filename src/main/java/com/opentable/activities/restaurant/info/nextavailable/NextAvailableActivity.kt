/*
 * Shows a restaurant's availability as a month calendar plus a list of time slots, and leaves the
 * booking logic to NextAvailablePresenter. The companion getIntent packs the restaurant, booking
 * helper, request and reward data into extras, and initPresenter unpacks them into presenter.init.
 * From then on the presenter drives the screen through the contract methods: calendar range, date,
 * checked and selected days, month arrows, loading indicator and the slot list. User input flows
 * back the other way: a day click calls onDateSelected, and a slot click builds BookingArguments
 * and calls launchConfirmation, which answers with showTicketDetails or showConfirmation.
 */
package com.opentable.activities.restaurant.info.nextavailable

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Checkable
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.opentable.R
import com.opentable.activities.restaurant.info.BookingHelper
import com.opentable.activities.restaurant.info.OfferListFragment
import com.opentable.activities.restaurant.info.TimeSlotRecyclerView
import com.opentable.activities.restaurant.info.TimeSlotViewAdapter
import com.opentable.activities.ticketing.TicketDetailsActivity
import com.opentable.analytics.models.RestaurantProfileBehaviorData
import com.opentable.dataservices.mobilerest.model.AvailabilityRequest
import com.opentable.dataservices.mobilerest.model.PointRewardPolicy
import com.opentable.dataservices.mobilerest.model.TimeSlot
import com.opentable.dataservices.mobilerest.model.getTimeSlot
import com.opentable.dataservices.mobilerest.model.restaurant.AvailabilitySlots
import com.opentable.helpers.AlertHelper
import com.opentable.helpers.BookingArguments
import com.opentable.helpers.OtDateFormatter
import com.opentable.models.Restaurant
import com.opentable.mvp.DaggerMVPActivity
import com.opentable.ui.view.CalendarDayPicker
import com.opentable.ui.view.ContentLoadingSmoothProgressBar

import java.util.Calendar
import java.util.Date

class NextAvailableActivity : DaggerMVPActivity<NextAvailablePresenter>(), `NextAvailableContract$View` {

    private var offersFragment: OfferListFragment? = null
    private var timeSlotAdapter: TimeSlotViewAdapter = TimeSlotViewAdapter()
    /**
     * Stays null unless the launching intent carried the extra, so "not given" is kept apart from
     * false; it is copied into every BookingArguments built on a slot click.
     */
    internal var modifiedByIntent: Boolean? = null
        private set

    /**
     * Returning true consumes the click without asking for a date; returning false lets the picker
     * handle it as usual.
     */
    private val dayClickListener = object : CalendarDayPicker.OnDayClickListener {
        override fun onDayClicked(view: CalendarDayPicker, v: View, day: Int): Boolean {
            // Days that are not checked have no availability; the click is consumed
            if (v is Checkable && !v.isChecked) {
                return true
            }

            // Keeps the year, month and time of day from the picker's shown date and swaps in only
            // the clicked day; for example, a shown date in March with day 15 clicked sends March
            // 15. If the picker has no date, nothing reaches the presenter.
            view.date?.also {
                val cal = Calendar.getInstance()
                cal.time = it
                cal.set(Calendar.DAY_OF_MONTH, day)
                presenter.onDateSelected(cal.time)
            }
            return false
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Runs before the layout is set because it injects the presenter, and setTimeSlotsAdapter
        // below reads presenter state such as isRedeemingReward.
        initPresenter()

        setContentView(R.layout.activity_availability)
        // A non-null cast, so it throws if the layout lacks this fragment or holds a different
        // type there.
        offersFragment = supportFragmentManager
            .findFragmentById(R.id.nextAvailableOfferFragment) as OfferListFragment
        findViewById<CalendarDayPicker>(R.id.calendar_picker).onDayClickListener = dayClickListener
        findViewById<AppCompatImageView>(R.id.prev_month).setOnClickListener {
            presenter.onPreviousMonthSelected()
        }
        findViewById<AppCompatImageView>(R.id.next_month).apply {
            setOnClickListener { presenter.onNextMonthSelected() }
        }
        setTimeSlotsAdapter()
    }

    fun initPresenter() {
        component.inject(this)
        // Extras are only guaranteed when the activity is started through the companion getIntent.
        if (intent.extras == null) {
            throw IllegalArgumentException("You have to use the getIntent method to start this activity")
        }
        // The hasExtra check keeps modifiedByIntent null when the extra is absent instead of
        // defaulting it to false.
        if (intent.hasExtra("modifiedByIntent")) {
            modifiedByIntent = intent.getBooleanExtra("modifiedByIntent", false)
        }
        // A missing availability request is replaced with a default AvailabilityRequest; the other
        // extras are passed on as they are, possibly null.
        presenter.init(
            intent.getParcelableExtra<BookingHelper>("bookingHelper"),
            intent.getParcelableExtra<AvailabilityRequest>(EXTRA_AVAILABILITY_REQUEST) ?: AvailabilityRequest(),
            intent.getParcelableExtra<Restaurant>("restaurant"),
            intent.getBooleanExtra("isFavoriteRestaurant", false),
            intent.getStringExtra(EXTRA_CAMPAIGN_ID),
            intent.getParcelableExtra(EXTRA_DINING_REWARD_POLICY),
            intent.getParcelableExtra("behaviorData")
        )
        presenter.onActivityCreate(this)
    }

    override fun onBackPressed() {
        // Tracks the back-out before super, which may finish the activity.
        presenter.trackRestpfBackedOutOfFutureAvailability()
        super.onBackPressed()
    }

    fun setTimeSlotsAdapter() {
        // Dining reward parameters go to the adapter only while a reward is being redeemed;
        // otherwise the adapter keeps its defaults.
        if (presenter.isRedeemingReward()) {
            timeSlotAdapter.setDiningRewardParams(
                presenter.diningRewardPolicy,
                presenter.diningRewardData)
        }
        val timeSlotRecyclerView: TimeSlotRecyclerView = findViewById(R.id.time_slot_views)
        timeSlotRecyclerView.adapter = timeSlotAdapter
        // Both callbacks build the same BookingArguments with isFromDeeplink fixed to true; they
        // differ only in whether one slot or a group of slots is passed as timeslots.
        timeSlotAdapter.setSlotClickListener(object : TimeSlotViewAdapter.SlotClickListener {
            override fun onSlotClick(slot: TimeSlot) {
                val arguments = BookingArguments(
                    timeslots = listOf(slot),
                    partySize = presenter.partySize,
                    isFromDeeplink = true,
                    isFavoriteRestaurant = presenter.isFavoriteRestaurant,
                    campaignId = presenter.campaignId,
                    behaviorData = presenter.behaviorData,
                    modifiedByIntent = modifiedByIntent,
                    tableAttributes = presenter.restaurant.tableAttributes,
                    diningAreas = presenter.restaurant.diningAreas,
                    defaultAreaId = presenter.restaurant.defaultAreaId
                )

                presenter.launchConfirmation(slot, arguments)
            }

            override fun onSlotGroupClick(slots: List<TimeSlot>) {
                val arguments = BookingArguments(
                    timeslots = slots,
                    partySize = presenter.partySize,
                    isFromDeeplink = true,
                    isFavoriteRestaurant = presenter.isFavoriteRestaurant,
                    campaignId = presenter.campaignId,
                    behaviorData = presenter.behaviorData,
                    modifiedByIntent = modifiedByIntent,
                    tableAttributes = presenter.restaurant.tableAttributes,
                    diningAreas = presenter.restaurant.diningAreas,
                    defaultAreaId = presenter.restaurant.defaultAreaId
                )
                // The group is reduced to the one slot that getTimeSlot returns; if it returns
                // null, no confirmation is launched and the click does nothing.
                slots.getTimeSlot()?.also { presenter.launchConfirmation(it, arguments) }
            }
        })
    }

    /**
     * Clears both the selected day and every checked day, so the presenter can mark afresh which
     * days have availability, for example after a month change.
     */
    override fun clearCalendarDays() {
        val calendarPicker = findViewById<CalendarDayPicker>(R.id.calendar_picker)
        calendarPicker.clearSelectedDay()
        calendarPicker.clearCheckedDays()
    }

    override fun getCalendarPickerDate(): Date? {
            val calendarPicker = findViewById<CalendarDayPicker>(R.id.calendar_picker)
            return calendarPicker.date
        }

    override fun setCalendarDateRange(minDate: Date, maxDate: Date?) {
        findViewById<CalendarDayPicker>(R.id.calendar_picker).setDateRange(minDate, maxDate)
    }

    override fun setCalendarDate(date: Date?) {
        val calendarPicker = findViewById<CalendarDayPicker>(R.id.calendar_picker)
        calendarPicker.date = date
    }

    override fun setCalendarSelectedDay(dayOfMonth: Int) {
        val calendarPicker = findViewById<CalendarDayPicker>(R.id.calendar_picker)
        calendarPicker.setSelectedDay(dayOfMonth)
    }

    override fun setCalendarCheckedDay(dayOfMonth: Int, isChecked: Boolean) {
        findViewById<CalendarDayPicker>(R.id.calendar_picker)
            .setCheckedDay(dayOfMonth, isChecked)
    }

    override fun onResume() {
        super.onResume()
        presenter.bookingHelper.onResume()
    }

    override fun onStop() {
        super.onStop()
        presenter.bookingHelper.onActivityStop(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun showNoAvailabilityError() {
        val notAvailableErrorMessage = getString(R.string.error_next_available)
        AlertHelper.alertMsg(this, notAvailableErrorMessage) { _, _ -> finish() }
    }

    /**
     * INVISIBLE rather than GONE keeps the arrow's space in the layout, and disabling it also
     * stops clicks while it is hidden.
     */
    override fun updateEnabledPreviousNext(isPreviousEnabled: Boolean, isNextEnabled: Boolean) {

        val previousImage = findViewById<AppCompatImageView>(R.id.prev_month)
        previousImage.visibility = if (isPreviousEnabled) View.VISIBLE else View.INVISIBLE
        previousImage.isEnabled = isPreviousEnabled

        findViewById<AppCompatImageView>(R.id.next_month).apply {
            visibility = if (isNextEnabled) View.VISIBLE else View.INVISIBLE
            isEnabled = isNextEnabled
        }
    }

    /**
     * Shows the date, loads the slots, then decides whether the offers fragment is shown. pops is
     * 1 when the adapter has a pop slot, and offerCount adds the bookable offers. With no pop,
     * hasOffer true and 2 offers, offerCount is 2 and the fragment is shown. With no pop and null
     * offers, offerCount is 0 and the fragment is hidden.
     */
    override fun updateTimeSlots(date: Date?, avail: AvailabilitySlots?, bookingHelper: BookingHelper) {
        val dateTextView = findViewById<TextView>(R.id.selected_date)
        dateTextView.text = OtDateFormatter.getDateFormat(date)
        // setData runs first, so hasPop and hasOffer below are asked after the adapter holds the
        // new slots.
        timeSlotAdapter.setData(avail, false)
        val offers = bookingHelper.getOffers(avail)
        val nonBookableOffers = bookingHelper.getNonBookableOffers(avail)
        val pops = if (timeSlotAdapter.hasPop()) 1 else 0
        val offerCount = pops + (offers?.size ?: 0)
        if (pops == 1 || (timeSlotAdapter.hasOffer() && offerCount > 0)) {
            offersFragment?.apply {
                // Bookable offers are passed only when shouldShowOffers allows it; non-bookable
                // offers and the pop flag are passed either way.
                updateOffers(
                    if (bookingHelper.shouldShowOffers()) offers else null,
                    nonBookableOffers,
                    pops == 1,
                    bookingHelper.restaurant?.isoCountryCode
                )
                // The fragment's visibility is toggled through userVisibleHint instead of adding
                // or removing it.
                userVisibleHint = true
            }
        } else {
            offersFragment?.userVisibleHint = false
        }
    }

    override fun showTicketDetails(timeSlot: TimeSlot, arguments: BookingArguments, bookingHelper: BookingHelper) {
        // Ticket details open only when the slot has a date and time, which is passed as an ISO
        // 8601 string to the minute.
        timeSlot.dateTime?.also {
            TicketDetailsActivity.intent(
                this,
                timeSlot,
                arguments.partySize,
                OtDateFormatter.getIso8601FormatToMinutes(it),
                arguments,
                bookingHelper
            )
                .also { intent -> startActivity(intent) }
        }
    }

    override fun showConfirmation(arguments: BookingArguments, bookingHelper: BookingHelper) {
        // The booking helper builds and starts the confirmation flow from this activity.
        bookingHelper.launchConfirmationWithDoubleTrouble(this, arguments)
    }

    /**
     * Shown and hidden by the presenter around its availability loads.
     */
    override fun showLoadingIndicator() {
        findViewById<ContentLoadingSmoothProgressBar>(R.id.loading_indicator).show()
    }

    override fun hideLoadingIndicator() {
        findViewById<ContentLoadingSmoothProgressBar>(R.id.loading_indicator).hide()
    }

    companion object {
        private const val EXTRA_AVAILABILITY_REQUEST = "availabilityRequest"
        private const val EXTRA_CAMPAIGN_ID = "EXTRA_CAMPAIGN_ID"
        private const val EXTRA_DINING_REWARD_POLICY = "diningRewardPolicy"

        /**
         * Builds the only intent shape that initPresenter accepts. modifiedByIntent and
         * behaviorData are added only when non-null, which is what lets initPresenter use hasExtra
         * to tell a missing modifiedByIntent apart from false.
         */
        fun getIntent(
            context: Context,
            restaurant: Restaurant,
            bookingHelper: BookingHelper,
            availabilityRequest: AvailabilityRequest,
            isFavoriteRestaurant: Boolean,
            campaignId: String?,
            diningRewardPolicy: PointRewardPolicy?,
            behaviorData: RestaurantProfileBehaviorData?,
            modifiedByIntent: Boolean?
        ): Intent {
            return Intent(context, NextAvailableActivity::class.java)
                .putExtra("restaurant", restaurant)
                .putExtra("bookingHelper", bookingHelper)
                .putExtra("restaurantId", restaurant.id)
                .putExtra("restaurantName", restaurant.name)
                .putExtra(EXTRA_AVAILABILITY_REQUEST, availabilityRequest)
                .putExtra("isFavoriteRestaurant", isFavoriteRestaurant)
                .putExtra(EXTRA_CAMPAIGN_ID, campaignId)
                .putExtra(EXTRA_DINING_REWARD_POLICY, diningRewardPolicy).
                also { if (modifiedByIntent != null) it.putExtra("modifiedByIntent", modifiedByIntent) }
                .also { if (behaviorData != null) it.putExtra("behaviorData", behaviorData) }
        }
    }
}
