/*
 * Provides one shared date format for timestamps to the minute, with no seconds or zone.
 */
package com.opentable.dataservices.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {

    public static final String ISO_8601_DATE_TO_MINUTES = "yyyy-MM-dd'T'HH:mm";


    /**
     * Locale.ROOT keeps the digits and separators the same on every device locale.
     */
    public static DateFormat iso8601Format = new SimpleDateFormat(ISO_8601_DATE_TO_MINUTES, Locale.ROOT); // no different based on locale - java specific

}
