/*
 * Builds a calendar insert intent from a restaurant and its reservation, then hands it to the
 * device's calendar app. setCalendarData must run before send; until then, or when no app can take
 * the intent, send does nothing. The event starts at the reservation time and lasts DURATION_MS,
 * two hours.
 */
package com.opentable.helpers;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

import com.opentable.OpenTableApplication;
import com.opentable.R;
import com.opentable.models.Reservation;
import com.opentable.models.Restaurant;

/**
 * A reservation as a calendar event, handed to the device's calendar app to add.
 */
public class CalendarEvent {
    /** How long the event blocks in the calendar. */
    public static final long DURATION_MS = 2 * 60 * 60 * 1000L;

    /**
     * The application context, not an activity, which is why the intent gets
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private final Context context = OpenTableApplication.getContext();
    private Intent intent;

    private static Intent insertIntent() {
        return new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI);
    }

    public boolean calendarIsSupported() {
        // No activity resolving an insert into the events table means no calendar app can add the
        // event.
        return insertIntent().resolveActivity(context.getPackageManager()) != null;
    }

    public void setCalendarData(Restaurant restaurant, Reservation reservation) {
        // For example, a reservation at begin milliseconds ends at begin + 7,200,000.
        long begin = reservation.getTime().getTime();
        intent = insertIntent()
                .putExtra(CalendarContract.Events.TITLE, context.getString(R.string.calendar_event_title, restaurant.getName()))
                .putExtra(CalendarContract.Events.EVENT_LOCATION, AddressFormatter.getSingleLineAddress(restaurant))
                .putExtra(CalendarContract.Events.DESCRIPTION, context.getResources().getQuantityString(
                        R.plurals.calendar_event_description, reservation.getPartySize(),
                        reservation.getPartySize(), reservation.getConfirmationNumber()))
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, begin + DURATION_MS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public void send() {
        // Checked again at send time, since a calendar app can be removed after the data was set.
        if (intent != null && calendarIsSupported()) {
            context.startActivity(intent);
        }
    }
}
