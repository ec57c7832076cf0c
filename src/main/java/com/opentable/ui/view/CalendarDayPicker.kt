package com.opentable.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.CheckedTextView
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * A month of days: the month's name, then one cell per day. Days with tables are checked (only
 * those take a tap); the picked day is selected; days outside the date range are disabled.
 */
class CalendarDayPicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface OnDayClickListener {
        /** Returns true when the click was handled and the picker should do nothing more. */
        fun onDayClicked(view: CalendarDayPicker, v: View, day: Int): Boolean
    }

    var onDayClickListener: OnDayClickListener? = null

    private val title = TextView(context)
    private val grid = GridLayout(context).apply { columnCount = 7 }
    private var minDate: Date? = null
    private var maxDate: Date? = null
    private var selectedDay = 0

    /** The month shown (any day of it); null shows nothing. */
    var date: Date? = null
        set(value) {
            field = value
            render()
        }

    init {
        orientation = VERTICAL
        title.gravity = Gravity.CENTER
        addView(title)
        addView(grid)
    }

    fun setDateRange(minDate: Date?, maxDate: Date?) {
        this.minDate = minDate
        this.maxDate = maxDate
        render()
    }

    fun setSelectedDay(day: Int) {
        selectedDay = day
        for (i in 0 until grid.childCount) {
            grid.getChildAt(i).isSelected = grid.getChildAt(i).tag == day
        }
    }

    fun clearSelectedDay() = setSelectedDay(0)

    fun setCheckedDay(day: Int, checked: Boolean) {
        dayView(day)?.isChecked = checked
    }

    fun clearCheckedDays() {
        for (i in 0 until grid.childCount) {
            (grid.getChildAt(i) as? CheckedTextView)?.isChecked = false
        }
    }

    /** The cell of the day of the month shown, or null. */
    fun dayView(day: Int): CheckedTextView? =
        (0 until grid.childCount).map { grid.getChildAt(it) }.firstOrNull { it.tag == day } as? CheckedTextView

    private fun render() {
        grid.removeAllViews()
        val shown = date ?: return
        val calendar = Calendar.getInstance().apply {
            time = shown
            set(Calendar.DAY_OF_MONTH, 1)
        }
        title.text = SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(calendar.time)
        val lead = (calendar.get(Calendar.DAY_OF_WEEK) - calendar.firstDayOfWeek + 7) % 7
        repeat(lead) { grid.addView(View(context), LayoutParams(0, 0)) }
        val days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        for (day in 1..days) {
            calendar.set(Calendar.DAY_OF_MONTH, day)
            val inRange = !isBeforeDay(calendar.time, minDate) && !isAfterDay(calendar.time, maxDate)
            val cell = CheckedTextView(context).apply {
                text = day.toString()
                tag = day
                gravity = Gravity.CENTER
                setPadding(16, 16, 16, 16)
                isEnabled = inRange
                isSelected = day == selectedDay
                setOnClickListener { v ->
                    if (onDayClickListener?.onDayClicked(this@CalendarDayPicker, v, day) != true && isChecked) {
                        setSelectedDay(day)
                    }
                }
            }
            grid.addView(cell)
        }
    }

    private fun isBeforeDay(day: Date, limit: Date?) = limit != null && dayNumber(day) < dayNumber(limit)

    private fun isAfterDay(day: Date, limit: Date?) = limit != null && dayNumber(day) > dayNumber(limit)

    private fun dayNumber(date: Date): Int = Calendar.getInstance().run {
        time = date
        get(Calendar.YEAR) * 400 + get(Calendar.DAY_OF_YEAR)
    }
}
