package com.opentable.utils;

import android.content.Context;

import com.opentable.R;
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQuery;
import com.opentable.models.LocationType;
import com.opentable.models.ParcelableBaseLocation;
import com.opentable.utils.timezone.TimeZoneManager;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Search time rules: a search keeps its date and clock time when its place moves to another time zone.
 */
public final class SearchUtil {
    private static final int SLOT_MINUTES = 30;

    private SearchUtil() {
    }

    /** The next half-hour slot from now, the time a search starts from when none is chosen. */
    public static Date getDefaultReservationTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.MINUTE, SLOT_MINUTES - calendar.get(Calendar.MINUTE) % SLOT_MINUTES);
        return calendar.getTime();
    }

    /** The first time that can be booked from now: the next half-hour slot. */
    public static Date getFirstLegalTime() {
        return getDefaultReservationTime();
    }

    /** The time zone of a search place; the device's own for the current or an unknown place. */
    static TimeZone timeZoneOf(ParcelableBaseLocation location) {
        TimeZoneManager zones = TimeZoneManager.get();
        if (location == null || location.getLocationType() == LocationType.CURRENT
                || location.getLocationType() == LocationType.UNKNOWN) {
            return zones.getDefault();
        }
        return zones.getTimeZone(location.getLatitude(), location.getLongitude());
    }

    /**
     * Sets the query's place and moves its time into the new place's time zone, keeping the date and
     * clock time.
     *
     * @return whether the query's time changed
     */
    public static boolean changeLocationAdjustTime(PersonalizerQuery query, ParcelableBaseLocation location) {
        TimeZone from = timeZoneOf(query.getSearchLocation());
        query.setSearchLocation(location);
        Date time = query.getDateTime();
        if (time == null) {
            return false;
        }
        Date moved = TimeZoneManager.get().moveToTimeZone(time, from, timeZoneOf(location));
        query.setDateTime(moved);
        return !moved.equals(time);
    }

    /**
     * The message telling that the search time now stands in the new place's time zone, or null when
     * both places share a time zone.
     */
    public static String getTimeAdjustmentMessage(Context context, ParcelableBaseLocation oldLocation,
                                                  ParcelableBaseLocation newLocation, Date searchTime) {
        TimeZone to = timeZoneOf(newLocation);
        if (to.getOffset(searchTime.getTime()) == timeZoneOf(oldLocation).getOffset(searchTime.getTime())) {
            return null;
        }
        DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);
        format.setTimeZone(to);
        String place = newLocation == null || newLocation.getDescription() == null
                ? context.getString(R.string.unknown) : newLocation.getDescription();
        return context.getString(R.string.search_time_adjusted, format.format(searchTime), place);
    }
}
