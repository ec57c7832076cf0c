/*
 * Lists the calls a next-available screen's view accepts: loading state, a calendar that is
 * cleared, dated, ranged and marked per day, time-slot lists with a BookingHelper, paging buttons,
 * an error, and two booking outcomes.
 */
package com.opentable.activities.restaurant.info.nextavailable;

import com.opentable.activities.restaurant.info.BookingHelper;
import com.opentable.dataservices.mobilerest.model.TimeSlot;
import com.opentable.dataservices.mobilerest.model.restaurant.AvailabilitySlots;
import com.opentable.helpers.BookingArguments;

import java.util.Date;

public interface NextAvailableContract$View
{
    void showLoadingIndicator();

    void hideLoadingIndicator();

    void clearCalendarDays();

    void setCalendarDate(final Date date);

    void setCalendarDateRange(final Date beginDate, final Date endDate);

    /**
     * Days are passed as plain ints, so the range and meaning of day are set by the implementing
     * view.
     */
    void setCalendarCheckedDay(final int day, final boolean checked);

    void setCalendarSelectedDay(final int day);

    /**
     * The only method here that returns a value; every other method pushes state one way into the
     * view.
     */
    Date getCalendarPickerDate();

    void updateTimeSlots(
        final Date date, final AvailabilitySlots availableSlots, final BookingHelper bookingHelper);

    void updateEnabledPreviousNext(final boolean previousEnabled, final boolean nextEnabled);

    void showNoAvailabilityError();

    void showTicketDetails(
        final TimeSlot timeSlot, final BookingArguments bookingArguments,
        final BookingHelper bookingHelper);

    void showConfirmation(final BookingArguments bookingArguments, final BookingHelper bookingHelper);
}
