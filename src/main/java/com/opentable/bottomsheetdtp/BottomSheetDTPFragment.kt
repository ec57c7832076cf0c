/*
 * Builds three wheels from the fragment arguments: 60 days counted from today's midnight, 96
 * quarter-hour slots, and parties of 1 to 20. Each wheel is preset from the starting time and
 * covers and clamped into range. Done turns the wheels back into an instant through
 * selectedDateTime, posts it and the party to the shared state, then closes the sheet. The wheels
 * exist only once onViewCreated has run, so calling selectedDateTime earlier throws.
 */
package com.opentable.bottomsheetdtp

import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.NumberPicker
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.opentable.R
import com.opentable.di.AppComponentHolder
import java.util.Calendar
import java.util.Date

/**
 * Bottom sheet to pick the date, the time (in 15-minute steps) and the party size of the shared
 * search state; Done posts them to the app's date/time/party state, which every search screen
 * follows.
 */
class BottomSheetDTPFragment : BottomSheetDialogFragment() {

    private lateinit var days: NumberPicker
    private lateinit var times: NumberPicker
    private lateinit var party: NumberPicker

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bottom_sheet_dtp, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        val selected = Calendar.getInstance()
        // With no dateTime argument (createInstance was given null), the selection stays at now.
        if (args.containsKey(EXTRA_DATE_TIME)) {
            selected.timeInMillis = args.getLong(EXTRA_DATE_TIME)
        }
        val today = startOfDay(Calendar.getInstance())

        days = view.findViewById(R.id.dtp_day)
        days.minValue = 0
        days.maxValue = DAYS_AHEAD - 1
        days.displayedValues = Array(DAYS_AHEAD) { day ->
            val date = (today.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, day) }
            DateFormat.getMediumDateFormat(requireContext()).format(date.time)
        }
        // Counts whole days between the two midnights; rounding absorbs a 23- or 25-hour day
        // around a daylight-saving change. Example: a selection three days ahead at 20:00 gives 3,
        // a past day clamps to 0, and a day beyond the last wheel day clamps to 59.
        val dayIndex = Math.round((startOfDay(selected.clone() as Calendar).timeInMillis - today.timeInMillis).toDouble() / DAY_MS).toInt()
        days.value = dayIndex.coerceIn(0, DAYS_AHEAD - 1)

        times = view.findViewById(R.id.dtp_time)
        times.minValue = 0
        times.maxValue = SLOTS_PER_DAY - 1
        times.displayedValues = Array(SLOTS_PER_DAY) { slot ->
            val time = (today.clone() as Calendar).apply { add(Calendar.MINUTE, slot * SLOT_MINUTES) }
            DateFormat.getTimeFormat(requireContext()).format(time.time)
        }
        // Floors to the slot at or before the time: 19:40 gives (19*60+40)/15 = 78, which is shown
        // as 19:30.
        times.value = (selected.get(Calendar.HOUR_OF_DAY) * 60 + selected.get(Calendar.MINUTE)) / SLOT_MINUTES

        party = view.findViewById(R.id.dtp_party)
        party.minValue = 1
        party.maxValue = MAX_PARTY
        // A missing covers argument reads as 0 and becomes 1.
        party.value = args.getInt(EXTRA_COVERS).coerceIn(1, MAX_PARTY)

        view.findViewById<Button>(R.id.dtp_done).setOnClickListener { done() }
    }

    /** The picked date and time, as an instant in this device's time zone. */
    fun selectedDateTime(): Date {
        // Rebuilt from today's midnight, so day 2 with slot 78 is the day after tomorrow at 19:30
        // local time.
        val time = startOfDay(Calendar.getInstance())
        time.add(Calendar.DAY_OF_YEAR, days.value)
        time.add(Calendar.MINUTE, times.value * SLOT_MINUTES)
        return time.time
    }

    private fun done() {
        val state = AppComponentHolder.appComponent.globalState()
        state.postNewDateTime(selectedDateTime(), true)
        state.postNewCovers(party.value)
        // The AllowingStateLoss variant lets the sheet close even if the activity has already
        // saved its state.
        dismissAllowingStateLoss()
    }

    /**
     * Changes the calendar it is given and returns that same object, which is why callers pass a
     * clone or a fresh instance.
     */
    private fun startOfDay(calendar: Calendar): Calendar = calendar.apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    companion object {
        private const val EXTRA_DATE_TIME = "dateTime"
        private const val EXTRA_COVERS = "covers"
        private const val EXTRA_USER_SET_TIME = "userSetTime"
        private const val EXTRA_RESTAURANT_DTP = "restaurantDtp"
        private const val EXTRA_SOURCE = "source"
        private const val DAYS_AHEAD = 60
        private const val SLOT_MINUTES = 15
        /**
         * 96 slots of 15 minutes fill one day.
         */
        private const val SLOTS_PER_DAY = 24 * 60 / SLOT_MINUTES
        private const val MAX_PARTY = 20
        private const val DAY_MS = 24L * 60 * 60 * 1000

        /**
         * @param dateTime the time to start from (null: now)
         * @param source the screen that opens the sheet
         */
        @JvmStatic
        fun createInstance(
            dateTime: Long?,
            covers: Int,
            isUserSetTime: Boolean,
            restaurantDtp: Boolean,
            source: String
        ) = BottomSheetDTPFragment().apply {
            arguments = Bundle().apply {
                // The time is put only when one is given, so onViewCreated can detect an absent
                // time with containsKey.
                dateTime?.let { putLong(EXTRA_DATE_TIME, it) }
                putInt(EXTRA_COVERS, covers)
                putBoolean(EXTRA_USER_SET_TIME, isUserSetTime)
                putBoolean(EXTRA_RESTAURANT_DTP, restaurantDtp)
                putString(EXTRA_SOURCE, source)
            }
        }
    }
}
