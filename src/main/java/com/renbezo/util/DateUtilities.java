package com.renbezo.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as links and feeds write them.
 */
public class DateUtilities {
    private static final String[] ISO_8601_NO_TIME_ZONE = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm"};

    /**
     * An ISO 8601 local date and time (to the second or to the minute, no time zone) in this
     * device's time zone, or null when the text is none of those.
     */
    public static Date parse8601_NOTZ(String text) {
        if (text == null) {
            return null;
        }
        for (String pattern : ISO_8601_NO_TIME_ZONE) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
            format.setLenient(false);
            try {
                return format.parse(text);
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        return null;
    }
}
