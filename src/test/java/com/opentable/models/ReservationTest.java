/*
 * Tests how a Reservation is built from a ReservationHistoryItem and how its state follows its
 * date and status. Covered are upcoming versus past, displayed points, cancellation, and
 * conversion back to a history item. historyItem fixes the restaurant, party, points and type, so
 * only the confirmation number and the date vary between bookings.
 */
package com.opentable.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.opentable.dataservices.mobilerest.model.reservation.ReservationStatus;
import com.opentable.dataservices.mobilerest.model.reservation.ReservationType;
import com.opentable.dataservices.mobilerest.model.user.ReservationHistoryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ReservationTest {

    /**
     * Restaurant id 9, a party of two, 100 points and the Standard type, identical for every item
     * built here.
     */
    private static ReservationHistoryItem historyItem(long confirmation, Date when) {
        Restaurant restaurant = new Restaurant();
        restaurant.setId(9);
        restaurant.setName("Chez Test");
        ReservationHistoryItem item = new ReservationHistoryItem();
        item.setConfirmationNumber(confirmation);
        item.setDateTime(when);
        item.setPartySize(2);
        item.setPoints(100);
        item.setType(ReservationType.Standard);
        item.setRestaurant(restaurant);
        return item;
    }

    /** A booked table from the history is upcoming, survives a Bundle, and cancelling it goes back into the history. */
    @Test
    public void historyItemToReservationAndBack() {
        // 86,400,000 ms is one day, so the booking lies a day ahead.
        Date tomorrow = new Date(System.currentTimeMillis() + 86_400_000L);
        Reservation reservation = Reservation.createFromJsonResponseObject(historyItem(1234L, tomorrow), "a@b.c");
        Bundle bundle = new Bundle();
        bundle.putParcelable("reservation", reservation);
        Reservation parcelled = bundle.getParcelable("reservation");

        assertEquals(reservation, parcelled);
        assertTrue(parcelled.isUpcoming());
        assertEquals(9, parcelled.getRestaurantId());
        // An active booking shows its full 100 points; once cancelled, it shows 0.
        assertEquals(100, parcelled.getDisplayedPoints());

        parcelled.setStatus(ReservationStatus.Cancelled.ordinal());
        assertTrue(parcelled.isCanceledReservation());
        assertFalse(parcelled.isUpcoming());
        assertEquals(0, parcelled.getDisplayedPoints());
        assertEquals(ReservationStatus.Cancelled.ordinal(), parcelled.asReservationHistoryItem().getStatus());
        // Cancelling does not stop the booking matching its uncancelled original under
        // basicallyEquals, because the confirmation number is unchanged.
        assertTrue(parcelled.basicallyEquals(reservation));
    }

    /** A past reservation is not upcoming; another confirmation number is another booking. */
    @Test
    public void pastAndDifferentBookings() {
        // new Date(0) is the epoch, far in the past; no email is given here.
        Reservation past = Reservation.createFromJsonResponseObject(historyItem(1L, new Date(0)), null);
        Reservation other = Reservation.createFromJsonResponseObject(historyItem(2L, new Date(0)), null);
        assertTrue(past.isPast());
        assertFalse(past.isUpcoming());
        // The restaurant, date and details are the same, but the confirmation numbers are 1 and 2,
        // so basicallyEquals is false.
        assertFalse(past.basicallyEquals(other));
    }
}
