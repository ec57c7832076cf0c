package com.opentable.activities.reservation.modify;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.opentable.dataservices.mobilerest.model.TimeSlot;
import com.opentable.helpers.UserDetailManager;
import com.opentable.models.Reservation;
import com.opentable.models.Restaurant;
import com.opentable.testing.Diners;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import stubserver.StubServer;

/** Changing a booked reservation on the modify screen, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ModifyReservationTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void aNewTimeIsHeldAndTheServerKeepsTheChange() throws Exception {
        Diners.signIn(Diners.ANA, Diners.ANA_PASSWORD);
        UserDetailManager.get().loadUser(true);
        Diners.idleUntil(() -> UserDetailManager.get().getUser().isLoggedIn());
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_YEAR, 3);
        if (at.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
            at.add(Calendar.DAY_OF_YEAR, 1); // the restaurant is closed on Mondays
        }
        at.set(Calendar.HOUR_OF_DAY, 19);
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        SimpleDateFormat minutes = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
        Diners.book(server, Diners.ANA_GPID, 701, 101, minutes.format(at.getTime()), 4);

        Reservation reservation = new Reservation();
        reservation.setConfirmationNumber(701);
        reservation.setToken("tok-701");
        reservation.setTime(at.getTime());
        reservation.setPartySize(4);
        Restaurant restaurant = new Restaurant();
        restaurant.setId(101);
        reservation.setRestaurant(restaurant);

        ModifyReservationActivity screen = Robolectric.buildActivity(ModifyReservationActivity.class,
                ModifyReservationActivity.Companion.start(RuntimeEnvironment.getApplication(), reservation)).setup().get();
        Date later = new Date(at.getTimeInMillis() + 30 * 60 * 1000);
        TimeSlot slot = new TimeSlot(later);
        screen.presenter.getAvailabilityRequest().setPartySize(2);
        screen.presenter.timeSlotSelected(slot, false);
        screen.presenter.submitModifications();
        Diners.idleUntil(screen::isFinishing);

        JsonObject stored = null;
        for (JsonElement r : server.data.getAsJsonArray("reservations")) {
            if (r.getAsJsonObject().get("confirmationNumber").getAsLong() == 701) {
                stored = r.getAsJsonObject();
            }
        }
        assertEquals(minutes.format(later), stored.get("dateTime").getAsString());
        assertEquals(2, stored.get("partySize").getAsInt());
    }
}
