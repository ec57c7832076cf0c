/*
 * Calls RestaurantInfoFragmentInteractor against the stub server started in setUp and checks the
 * restaurant and slot data it returns, blocking on each Single. The availability helper builds a
 * request for restaurant 101 with next-available suggestions turned on, and times reduces a result
 * to formatted slot strings, so the assertions compare plain text. One test edits the server's
 * reservations before asking; this works because the server instance keeps the data it serves
 * until tearDown stops it.
 */
package com.opentable.activities.restaurant.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.opentable.dataservices.mobilerest.model.AvailabilityRequest;
import com.opentable.dataservices.mobilerest.model.TimeSlot;
import com.opentable.dataservices.mobilerest.model.restaurant.AvailabilityResult;
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability;
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantRequest;
import com.opentable.di.AppComponentHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

/** The profile's restaurant and its availability, as the profile screens load them from the server. */
@RunWith(RobolectricTestRunner.class)
public class RestaurantInfoFragmentInteractorTest {
    private StubServer server;
    private RestaurantInfoFragmentInteractor interactor;

    @Before
    public void setUp() {
        server = StubServer.start(RuntimeEnvironment.getApplication());
        // The interactor is built on the app component's Retrofit instance, which is expected to
        // reach the stub server started on the line before.
        interactor = new RestaurantInfoFragmentInteractor(AppComponentHolder.appComponent.retrofit());
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private static List<String> times(AvailabilityResult result, boolean availableOnly) {
        // Locale.ROOT keeps the digits independent of the device locale; formatting still uses the
        // default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
        List<String> times = new ArrayList<>();
        for (TimeSlot slot : result.getAvailability().getTimeSlots()) {
            // With availableOnly false every slot is kept, unavailable ones included; with true
            // only bookable slots are.
            if (!availableOnly || slot.isAvailable()) {
                times.add(format.format(slot.getDateTime()));
            }
        }
        return times;
    }

    private AvailabilityResult availability(String dateTime, int partySize) {
        AvailabilityRequest request = new AvailabilityRequest();
        request.setRids(new ArrayList<>(Collections.singletonList("101")));
        request.setDateTime(dateTime);
        request.setPartySize(partySize);
        // Also asks for suggested availability, which the large-party and closed-day checks read.
        request.setIncludeNextAvailable(true);
        return interactor.fetchFullAvailability(request).blockingGet();
    }

    @Test
    public void loadsTheRestaurantWithItsSlots() {
        RestaurantAvailability restaurant = interactor.loadRestaurant(new RestaurantRequest(101, "2026-12-22T19:00", 2,
                false, "123", false, true, false, null, null)).blockingGet();

        assertEquals("Trattoria Lanterna", restaurant.getName());
        assertEquals("512 Columbus Ave", restaurant.getLine1());
        assertEquals(2, restaurant.getReviews().getReviewCount());
        assertTrue(times(restaurant.getAvailability(), true).contains("2026-12-22 19:00"));
    }

    @Test
    public void slotsFollowTheChosenDateTimeAndParty() {
        List<String> lunch = times(availability("2026-12-22T12:00", 2), false);
        // The first slot is expected half an hour before the requested 12:00; unavailable slots
        // count here because availableOnly is false.
        assertEquals("2026-12-22 11:30", lunch.get(0));
        assertTrue(lunch.contains("2026-12-22 13:30"));
        assertFalse(lunch.contains("2026-12-22 17:00"));

        // Only bookable dinner slots are kept, and they are expected to run from 18:30 to 21:30
        // around the 20:00 request.
        List<String> dinner = times(availability("2026-12-23T20:00", 2), true);
        assertEquals("2026-12-23 18:30", dinner.get(0));
        assertEquals("2026-12-23 21:30", dinner.get(dinner.size() - 1));

        // A party above the restaurant's largest gets no table on any day.
        AvailabilityResult tooMany = availability("2026-12-22T19:00", 9);
        assertTrue(times(tooMany, true).isEmpty());
        assertTrue(tooMany.getSuggestedAvailability().isEmpty());
    }

    @Test
    public void bookedTablesLeaveTheSlotAndAClosedDaySuggestsTheNext() {
        // Two reservations at 19:00 are written straight into the server's data; that is expected
        // to take the 19:00 slot while 19:15 stays free.
        for (int i = 0; i < 2; i++) {
            JsonObject reservation = new JsonObject();
            reservation.addProperty("restaurantId", 101);
            reservation.addProperty("dateTime", "2026-12-22T19:00");
            server.data.getAsJsonArray("reservations").add(reservation);
        }
        List<String> free = times(availability("2026-12-22T19:00", 2), true);
        assertFalse(free.contains("2026-12-22 19:00"));
        assertTrue(free.contains("2026-12-22 19:15"));

        // Mondays it is closed: the next days with free slots are offered instead.
        AvailabilityResult monday = availability("2026-12-21T19:00", 2);
        // On the closed day not even unavailable slots come back, and exactly three suggested days
        // are expected instead.
        assertTrue(times(monday, false).isEmpty());
        assertEquals(3, monday.getSuggestedAvailability().size());
    }
}
