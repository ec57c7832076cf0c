package com.opentable.utils

import android.content.Context
import android.content.res.Resources
import android.text.format.DateFormat
import com.opentable.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Dates and times as the search and restaurant screens show them: "Today", "Tomorrow" or a short
 * date, then the time in the device's 12 or 24 hour style.
 */
object DateTimeUtils {

    /**
     * DateTimeUtils as an object that presenters are handed.
     */
    class Wrapper

    /**
     * @return "Today", "Tomorrow" or the short date ("Wed, May 1") of the calendar's day
     */
    @JvmStatic
    fun getDayFromToday(calendar: Calendar, resources: Resources): String {
        return when (daysFromToday(calendar)) {
            0 -> resources.getString(R.string.date_today)
            1 -> resources.getString(R.string.date_tomorrow)
            else -> format("EEEMMMd", calendar.time)
        }
    }

    /**
     * @return the whole minutes from {@code from} to {@code to}, negative when {@code to} is earlier
     */
    @JvmStatic
    fun minutesBetween(from: Date, to: Date): Int = TimeUnit.MILLISECONDS.toMinutes(to.time - from.time).toInt()

    /**
     * @param isReply a restaurant's reply shows its date alone; a review tells when the diner ate
     */
    @JvmStatic
    fun getReviewDateText(date: Date, resources: Resources, isReply: Boolean): String {
        val text = format("MMMdyyyy", date)
        return if (isReply) text else resources.getString(R.string.review_dined_on, text)
    }

    /**
     * "Today, 7:00 PM" with no party size.
     */
    @JvmStatic
    fun formatHomeDTNoParty(time: Long, context: Context?): String {
        val calendar = Calendar.getInstance().apply { timeInMillis = time }
        val day = context?.let { getDayFromToday(calendar, it.resources) } ?: format("EEEMMMd", calendar.time)
        return day + ", " + formatTime(time, context)
    }

    @JvmStatic
    fun formatHomeDTNoPartyNew(time: Long, context: Context): String = formatHomeDTNoParty(time, context)

    /**
     * "2 people • Today, 7:00 PM".
     *
     * @param fullDate spells the date out ("Wednesday, May 1") in place of today/tomorrow
     */
    @JvmStatic
    fun friendlyFormat(time: Long, partySize: Int, context: Context?, fullDate: Boolean): String {
        val party = context?.resources?.getQuantityString(R.plurals.date_party_size, partySize, partySize)
            ?: partySize.toString()
        val dateTime = if (fullDate) format("EEEEMMMMd", Date(time)) + ", " + formatTime(time, context)
        else formatHomeDTNoParty(time, context)
        return "$party \u2022 $dateTime"
    }

    /**
     * The day a restaurant's message of the day is for: "Wednesday, May 1".
     *
     * @param relative says "today" or "tomorrow" for those days
     */
    @JvmStatic
    @JvmOverloads
    fun formatDayMessage(time: Long, calendar: Calendar, context: Context, relative: Boolean = false): String {
        if (relative && daysFromToday(calendar) in 0..1) {
            return getDayFromToday(calendar, context.resources)
        }
        return format("EEEEMMMMd", Date(time))
    }

    private fun formatTime(time: Long, context: Context?): String {
        val pattern = if (context != null && DateFormat.is24HourFormat(context)) "Hm" else "hmma"
        return format(pattern, Date(time))
    }

    private fun format(skeleton: String, date: Date): String {
        val locale = Locale.getDefault()
        return SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, skeleton), locale).format(date)
    }

    private fun daysFromToday(calendar: Calendar): Int {
        val today = startOfDay(Calendar.getInstance())
        val day = startOfDay(calendar.clone() as Calendar)
        var days = 0
        if (day.before(today)) return -1
        while (today.before(day) && days < 2) {
            today.add(Calendar.DAY_OF_YEAR, 1)
            days++
        }
        return days
    }

    private fun startOfDay(calendar: Calendar): Calendar = calendar.apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
}
