/*
 * Checks that ReservationStringResolver picks priority-seating wording when the restaurant has
 * that flag, and general reservation wording otherwise. Button text is compared as resolved
 * strings, while cancel titles and party descriptions are compared as resource ids.
 */
package com.opentable.helpers;

import static org.junit.Assert.assertEquals;

import com.opentable.R;
import com.opentable.models.Reservation;
import com.opentable.models.Restaurant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReservationStringResolverTest {

    private static Restaurant restaurant(boolean prioritySeating) {
        Restaurant restaurant = new Restaurant();
        restaurant.setPrioritySeating(prioritySeating);
        return restaurant;
    }

    @Test
    public void prioritySeatingRestaurantsGetTheirOwnWordingOthersTheReservationOne() {
        ReservationStringResolver resolver = ReservationStringResolver.INSTANCE;
        assertEquals("Request priority seating", resolver.getReserveButtonText(restaurant(true)));
        assertEquals("Complete reservation", resolver.getReserveButtonText(restaurant(false)));
        // A null restaurant gets the same wording as one without priority seating.
        assertEquals("Complete reservation", resolver.getReserveButtonText(null));

        Reservation reservation = new Reservation();
        reservation.setRestaurant(restaurant(true));
        assertEquals(R.string.rsr_cancel_title_ps, resolver.getCancelReservationTitle(reservation));
        reservation.setRestaurant(null);
        // A reservation with no restaurant falls back to the general cancel title.
        assertEquals(R.string.rsr_cancel_title, resolver.getCancelReservationTitle(reservation));
        assertEquals(R.plurals.rsr_party_ps, resolver.getReservationPartyDescription(restaurant(true)));
    }
}
