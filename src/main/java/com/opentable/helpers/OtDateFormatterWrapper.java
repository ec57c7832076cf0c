package com.opentable.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * OtDateFormatter as an object that presenters are handed, with the formats only they use.
 */
public class OtDateFormatterWrapper {

    public String getTimeFormat(Date date) {
        return OtDateFormatter.getTimeFormat(date);
    }

    public String getDateFormat(Date date) {
        return OtDateFormatter.getDateFormat(date);
    }

    /**
     * A date that may be far off, so with its year: "Wed, May 1, 2030".
     */
    public String getDateFar(Date date) {
        return OtDateFormatter.format("EEEMMMdyyyy", date);
    }

    /**
     * "May 1, 2030", or null without a date.
     */
    public String getMonthDayYear(Date date) {
        return date != null ? OtDateFormatter.format("MMMMdyyyy", date) : null;
    }

    /**
     * "2030-05-01T19:30:00", as the server takes a moment to the second.
     */
    public String getIso8601FormatToSeconds(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(date);
    }

    /**
     * @param date an experience's day as links give it, "2030-05-01"
     * @return that day, or null when the text is no such date
     */
    public Date getExperienceDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setLenient(false);
        try {
            return format.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
