/*
 * Checks two RestaurantMapper conversions through its singleton. One maps a Restaurant to
 * RestaurantAvailability and back, with a Bundle trip in between. The other turns availability
 * date messages into CustomDayMessage entries bound to the searched day.
 */
package com.opentable.data.adapter.mapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.opentable.dataservices.mobilerest.model.restaurant.AvailabilitySlots;
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability;
import com.opentable.models.CustomDayMessage;
import com.opentable.models.Restaurant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RestaurantMapperTest {

    /** A restaurant opened from a reservation reaches the profile and comes back the same, through an Intent's extras. */
    @Test
    public void restaurantSurvivesProfileRoundTrip() {
        Restaurant restaurant = new Restaurant();
        restaurant.setId(42);
        restaurant.setName("Chez Test");
        restaurant.setAddress("1 Main St");
        restaurant.setLatitude(37.5);
        restaurant.setLongitude(-122.25);
        restaurant.setDefaultAreaId("7");

        // The final assertEquals relies on Restaurant.equals, so every field it compares must
        // survive both mappings and the Bundle.
        RestaurantAvailability availability = RestaurantMapper.getInstance().availabilityFrom(restaurant);
        Bundle bundle = new Bundle();
        bundle.putParcelable("restaurant", availability);
        RestaurantAvailability parcelled = bundle.getParcelable("restaurant");

        // The address set on the restaurant comes out as line1 of the availability.
        assertEquals("1 Main St", parcelled.getLine1());
        assertEquals(restaurant, RestaurantMapper.getInstance().restaurantFrom(parcelled));
    }

    /** Day messages cover the searched day only; messages without text are dropped. */
    @Test
    public void dateMessagesCoverTheSearchedDay() {
        Calendar search = Calendar.getInstance();
        // Calendar.set leaves MILLISECOND at its current value; the strict before and after checks
        // below still hold because 19:30 sits well inside the day.
        search.set(2026, Calendar.MARCH, 3, 19, 30, 0);
        List<CustomDayMessage> messages = RestaurantMapper.getInstance().mapDateMessages(Arrays.asList(
                new AvailabilitySlots.DateMessage("Patio closed", "closure"),
                new AvailabilitySlots.DateMessage("", "empty")), search.getTime());

        // The message with empty text is dropped, leaving only one.
        assertEquals(1, messages.size());
        CustomDayMessage message = messages.get(0);
        assertEquals("Patio closed", message.getCustomMessage());
        // The message spans the searched day: it starts before 19:30 and ends after it.
        assertTrue(message.getStartDate().before(search.getTime()) && message.getEndDate().after(search.getTime()));
        search.add(Calendar.DAY_OF_MONTH, 1);
        // Moving the time forward one day reaches or passes the message's end, so it covers no
        // more than that one day.
        assertTrue(!message.getEndDate().after(search.getTime()));
        // A null message list gives an empty result, not an exception.
        assertTrue(RestaurantMapper.getInstance().mapDateMessages(null, new Date()).isEmpty());
    }
}
