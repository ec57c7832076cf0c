package com.opentable.helpers;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Reservation dates and times as the app shows them, in the device's language and the market's
 * 12 or 24 hour style.
 */
public class OtDateFormatter {

    /**
     * The time of day: "7:30 PM", or "19:30" where 24 hour time is used.
     */
    public static String getTimeFormat(Date date) {
        return format(DomainHelper.use24HourFormat() ? "Hm" : "hmma", date);
    }

    /**
     * "Wednesday, May 1".
     */
    public static String getDateFormat(Date date) {
        return format("EEEEMMMMd", date);
    }

    /**
     * "Wednesday, May 1, 2030".
     */
    public static String getReservationDateWithoutTimeFormat(Date date) {
        return format("EEEEMMMMdyyyy", date);
    }

    /**
     * "Wed, May 1 7:30 PM", with the year when asked.
     */
    public static String getReservationDateWithTimeFormat(Date date, boolean withYear) {
        return format(withYear ? "EEEMMMdyyyy" : "EEEMMMd", date) + " " + getTimeFormat(date);
    }

    /**
     * "Wed, May 1, 7:30 PM", with the year when asked.
     *
     * @param allCaps in upper case, as row headers show it
     */
    public static String getReservationDateWithTimeFormatAbbr(Date date, boolean withYear, boolean allCaps) {
        String text = format(withYear ? "EEEMMMdyyyy" : "EEEMMMd", date) + ", " + getTimeFormat(date);
        return allCaps ? text.toUpperCase(Locale.getDefault()) : text;
    }

    /**
     * "Today, 7:30 PM", "Tomorrow, 7:30 PM", or else the abbreviated date and time.
     */
    public static String getUpcomingResoDateFromTodayWithTimeFormatAbbr(Context context, Date date, boolean allCaps) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        String text = com.opentable.utils.DateTimeUtils.getDayFromToday(calendar, context.getResources())
                + ", " + getTimeFormat(date);
        return allCaps ? text.toUpperCase(Locale.getDefault()) : text;
    }

    /**
     * "May 1".
     */
    public static String getShortDayAndMonthDateFormat(Date date) {
        return format("MMMd", date);
    }

    /**
     * The date and time to the minute as the server takes it, such as "2030-05-01T19:30".
     */
    public static String getIso8601FormatToMinutes(Date date) {
        return new SimpleDateFormat(DomainHelper.getDateFormatToMinutes(), Locale.US).format(date);
    }

    static String format(String skeleton, Date date) {
        Locale locale = Locale.getDefault();
        return new SimpleDateFormat(android.text.format.DateFormat.getBestDateTimePattern(locale, skeleton), locale)
                .format(date);
    }
}
