package com.opentable.activities.restaurant.info

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.opentable.ui.view.StickyNestedScrollView
import android.widget.ProgressBar
import android.widget.TextView
import com.opentable.R
import com.opentable.dataservices.mobilerest.model.TimeSlot
import com.opentable.dataservices.mobilerest.model.restaurant.AvailabilityResult
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability
import com.opentable.views.TimeSlotView

/**
 * The availability panel of a restaurant: a progress bar while slots are searched, the row of
 * bookable slots, or a message (with "notify me" where availability alerts are on) when none fits.
 * A restaurant with an online waitlist also shows its join-waitlist slot and waitlist status.
 */
class TimeSlotPanel @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    val adapter: TimeSlotViewAdapter? = TimeSlotViewAdapter()

    private val progress: ProgressBar
    private val slotList: TimeSlotRecyclerView
    private val message: TextView
    private val alertButton: TextView
    private val waitlistStatus: TextView
    private val waitlistSlot: TimeSlotView

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.time_slot_panel, this, true)
        progress = findViewById(R.id.timeslots_progress)
        slotList = findViewById(R.id.timeslots_list)
        message = findViewById(R.id.timeslots_message)
        alertButton = findViewById(R.id.timeslots_alert)
        waitlistStatus = findViewById(R.id.timeslots_waitlist_status)
        waitlistSlot = findViewById(R.id.join_waitlist_slot)
        slotList.adapter = adapter
        alertButton.setOnClickListener { adapter?.onAvailabilityAlertClicked() }
    }

    val currentlySelectedTimeSlot: TimeSlot?
        get() = adapter?.selectedTimeSlot

    val isWaitlistSlotVisible: Boolean
        get() = waitlistSlot.visibility == View.VISIBLE

    /**
     * Shows the bookable slots of the result (only those with an offer when hasOffer), and the
     * "notify me" choice where alerts are on and nothing fits.
     */
    fun setData(
        data: AvailabilityResult?,
        hasOffer: Boolean,
        availabilityAlertsEnabled: Boolean,
        hasSpecialAccess: Boolean = false,
        isPremiumTheme: Boolean = false,
        showResults: Boolean = false
    ) {
        adapter?.setData(data, hasOffer)
        if ((adapter?.itemCount ?: 0) > 0) {
            setResultsMode()
        } else if (showResults || availabilityAlertsEnabled) {
            setErrorMode(context.getString(R.string.timeslots_none_available), data, availabilityAlertsEnabled)
        }
    }

    fun setRestaurantProfile(restaurant: RestaurantAvailability) {
        waitlistSlot.visibility = if (restaurant.hasOnlineWaitlistEnabled()) View.VISIBLE else View.GONE
    }

    fun setSelectableSlotsMode(selectable: Boolean) {
        adapter?.setSelectable(selectable)
    }

    fun setSelectedTimeSlot(timeSlot: TimeSlot?) {
        adapter?.selectedTimeSlot = timeSlot
    }

    fun setSlotClickListener(listener: TimeSlotViewAdapter.SlotClickListener) {
        adapter?.slotClickListener = listener
    }

    fun setSlotSelectionChangeListener(listener: TimeSlotViewAdapter.SlotSelectionChangeListener) {
        adapter?.slotSelectionChangeListener = listener
    }

    fun setSearchMode() {
        progress.visibility = View.VISIBLE
        slotList.visibility = View.GONE
        message.visibility = View.GONE
        alertButton.visibility = View.GONE
    }

    fun setResultsMode() {
        progress.visibility = View.GONE
        slotList.visibility = View.VISIBLE
        message.visibility = View.GONE
        alertButton.visibility = View.GONE
    }

    /**
     * No slot fits: the message instead of slots, and "notify me" when the diner may set an alert.
     */
    fun setErrorMode(msg: String?, availabilityResult: AvailabilityResult?, updateViewsForAvailabilityAlert: Boolean) {
        progress.visibility = View.GONE
        slotList.visibility = View.GONE
        message.text = msg
        message.visibility = if (msg.isNullOrEmpty()) View.GONE else View.VISIBLE
        alertButton.visibility =
            if (updateViewsForAvailabilityAlert && availabilityResult?.hasValidTimeSlot() != true) View.VISIBLE else View.GONE
    }

    fun showWaitlistFutureSearchMessage() {
        waitlistStatus.setText(R.string.timeslots_waitlist_future_search)
        waitlistStatus.visibility = View.VISIBLE
    }

    /** The panel stays on top while the profile scrolls (it is tagged sticky). */
    fun hasStickyViews(): Boolean = tag == StickyNestedScrollView.STICKY_TAG

    fun setWaitlistErrorText(text: String) {
        waitlistSlot.visibility = View.GONE
        setWaitlistStatusText(text)
    }

    fun setWaitlistStatusText(text: String) {
        waitlistStatus.text = text
        waitlistStatus.visibility = View.VISIBLE
    }
}
