package com.opentable.utils.timezone;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time zones of places, and moving a time into a place's time zone. A point's zone is its nautical
 * zone (one hour each 15 degrees of longitude), as no zone map ships with the app.
 */
public class TimeZoneManager {
    private static final TimeZoneManager instance = new TimeZoneManager();

    public static TimeZoneManager get() {
        return instance;
    }

    public TimeZone getDefault() {
        return TimeZone.getDefault();
    }

    public TimeZone getTimeZone(double latitude, double longitude) {
        int hours = (int) Math.round(longitude / 15d);
        if (hours == 0) {
            return TimeZone.getTimeZone("GMT");
        }
        return TimeZone.getTimeZone(String.format(Locale.US, "GMT%s%02d:00", hours < 0 ? "-" : "+", Math.abs(hours)));
    }

    /**
     * @return the instant that shows in {@code to} the same date and clock time as {@code time}
     * shows in {@code from}
     */
    public Date moveToTimeZone(Date time, TimeZone from, TimeZone to) {
        Calendar source = Calendar.getInstance(from);
        source.setTime(time);
        Calendar target = Calendar.getInstance(to);
        target.clear();
        target.set(source.get(Calendar.YEAR), source.get(Calendar.MONTH), source.get(Calendar.DAY_OF_MONTH),
                source.get(Calendar.HOUR_OF_DAY), source.get(Calendar.MINUTE), source.get(Calendar.SECOND));
        return target.getTime();
    }
}
