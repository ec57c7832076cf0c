/*
 * Drives the reservation confirmation screen end to end. confirmationFor asks the StubServer for
 * availability and picks the slot at the requested time. It then lets BookingHelper hold that slot
 * and start the confirmation, and captures the Intent it starts so the test can launch
 * ConfirmReservation with it. Tests then fill and submit the screen. They read the server's JSON
 * store, server.data, to see reservations, users and slot locks change. Every wait goes through
 * Diners.idleUntil because the requests finish asynchronously.
 */
package com.opentable.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.opentable.R;
import com.opentable.activities.reservation.ReservationDetailsActivity;
import com.opentable.activities.restaurant.info.BookingHelper;
import com.opentable.dataservices.mobilerest.model.AvailabilityRequest;
import com.opentable.dataservices.mobilerest.model.TimeSlot;
import com.opentable.dataservices.mobilerest.model.restaurant.AvailabilityResult;
import com.opentable.di.AppComponentHolder;
import com.opentable.activities.restaurant.info.RestaurantInfoFragmentInteractor;
import com.opentable.helpers.BookingArguments;
import com.opentable.helpers.UserDetailManager;
import com.opentable.models.Restaurant;
import com.opentable.models.providers.UserProvider;
import com.opentable.testing.Diners;
import com.opentable.ui.view.PhoneBuddy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import stubserver.StubServer;

/** Booking a held slot on the confirmation screen, signed in or as a guest, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmReservationTest {
    /**
     * Kept from start so tests can inspect server.data directly.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** The confirmation screen as the profile opens it: the slot at that time is held first. */
    private Intent confirmationFor(String time, int party) throws InterruptedException {
        // A bare AppCompatActivity hosts the helper and records the activity it starts, standing
        // where the restaurant profile screen would.
        AppCompatActivity profile = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Restaurant restaurant = new Restaurant();
        restaurant.setId(101);
        restaurant.setName("Trattoria Lanterna");
        BookingHelper helper = new BookingHelper(AppComponentHolder.appComponent.slotLockRepository()).setRestaurant(restaurant);
        // The helper is attached to its host activity before it is asked to launch anything.
        helper.onActivityCreated(profile);
        // Holds the chosen slot on the server, then starts the confirmation screen from the host.
        helper.launchConfirmationWithDoubleTrouble(profile, slotAt(time, party));
        Intent[] started = new Intent[1];
        // The condition both polls and stores. Once an intent is captured, the short-circuit stops
        // further calls to getNextStartedActivity, so no later intent is consumed.
        Diners.idleUntil(() -> started[0] != null || (started[0] = shadowOf(profile).getNextStartedActivity()) != null);
        return started[0];
    }

    private static BookingArguments slotAt(String time, int party) {
        AvailabilityRequest request = new AvailabilityRequest();
        request.setRids(new ArrayList<>(Collections.singletonList("101")));
        request.setDateTime(time);
        request.setPartySize(party);
        AvailabilityResult result = new RestaurantInfoFragmentInteractor(AppComponentHolder.appComponent.retrofit())
                .fetchFullAvailability(request).blockingGet();
        // Slots are compared as yyyy-MM-dd HH:mm text; a requested time such as yyyy-MM-ddTHH:mm
        // matches once its T is replaced by a space.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
        for (TimeSlot slot : result.getAvailability().getTimeSlots()) {
            if (format.format(slot.getDateTime()).equals(time.replace('T', ' '))) {
                BookingArguments arguments = new BookingArguments();
                arguments.setTimeslots(Collections.singletonList(slot));
                arguments.setPartySize(party);
                return arguments;
            }
        }
        // Reached only when the server offered no slot at that time, which fails the test.
        throw new AssertionError("no slot at " + time);
    }

    private int reservationCount() {
        // An absent reservations array counts as zero, so a first booking still shows as before +
        // 1.
        return server.data.has("reservations") ? server.data.getAsJsonArray("reservations").size() : 0;
    }

    private JsonObject lastReservation() {
        // The newest booking is the last element of the array.
        return server.data.getAsJsonArray("reservations").get(reservationCount() - 1).getAsJsonObject();
    }

    /** After a booking, home opens with the new reservation's details on top. */
    private static void assertDetailsOpened(ConfirmReservation screen) throws InterruptedException {
        Intent[] details = new Intent[1];
        // Other started activities are drained and ignored; only an intent aimed at
        // ReservationDetailsActivity ends the wait.
        Diners.idleUntil(() -> {
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(ReservationDetailsActivity.class.getName())) {
                details[0] = next;
            }
            return details[0] != null;
        });
        // The details screen must be given the booked reservation, and the confirmation must
        // finish itself.
        assertNotNull(details[0].getParcelableExtra("reservation"));
        assertTrue(screen.isFinishing());
    }

    private static androidx.fragment.app.Fragment tosDialog(ConfirmReservation screen) {
        androidx.fragment.app.Fragment dialog = screen.getSupportFragmentManager().findFragmentByTag("TOS_DIALOG_FRAGMENT_TAG");
        // A dialog counts as shown only once its view exists, so callers can look up its accept
        // button.
        return dialog != null && dialog.getView() != null ? dialog : null;
    }

    @Test
    public void aSignedInDinerBooksTheHeldSlot() throws Exception {
        Diners.signIn(Diners.ANA, Diners.ANA_PASSWORD);
        // Waits until the profile reports a signed-in user, so the screen is built in its
        // signed-in state.
        UserDetailManager.get().loadUser(true);
        Diners.idleUntil(() -> UserDetailManager.get().getUser().isLoggedIn());
        // Counted before the screen exists, so the later wait detects exactly one new booking.
        int before = reservationCount();

        ConfirmReservation screen = Robolectric.buildActivity(ConfirmReservation.class, confirmationFor("2026-12-22T19:00", 2)).setup().get();
        ((EditText) screen.findViewById(R.id.special_instructions_text)).setText("Window table, please");
        // Submits with the special instructions typed above.
        screen.findViewById(R.id.action_submit).performClick();

        Diners.idleUntil(() -> reservationCount() == before + 1);
        JsonObject booked = lastReservation();
        // The booking must carry the signed-in diner's gpid, not a new guest's.
        assertEquals(Diners.ANA_GPID, booked.get("gpid").getAsString());
        assertEquals("Window table, please", booked.get("notes").getAsString());
        assertDetailsOpened(screen);
        // The booked table keeps its lock no more: the slot was taken by the booking.
        assertEquals(0, server.data.getAsJsonArray("slotLocks").size());
    }

    @Test
    public void aGuestIsRegisteredFromTheFormAndBooks() throws Exception {
        // Purging the cached user makes the screen open in its signed-out state.
        UserProvider.purge();
        // User count before submitting, used to show the refused form created no account.
        int users = server.data.getAsJsonArray("users").size();
        ConfirmReservation screen = Robolectric.buildActivity(ConfirmReservation.class, confirmationFor("2026-12-22T20:00", 3)).setup().get();
        // Signed out, the booking offers its sign-in on the screen; the guest goes on without points.
        assertEquals(View.GONE, screen.findViewById(R.id.confirm_reservation_wrapper).getVisibility());
        // Continuing without points reveals the guest name, e-mail and phone fields checked next.
        screen.findViewById(R.id.continue_without_points).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.guest_user_fields).getVisibility());

        // Without an e-mail the form is refused before anything is sent.
        ((EditText) screen.findViewById(R.id.first_name_text)).setText("Ines");
        ((EditText) screen.findViewById(R.id.last_name_text)).setText("Moreau");
        ((PhoneBuddy) screen.findViewById(R.id.phone_buddy)).getPhoneInputField().setText("4155550123");
        screen.findViewById(R.id.action_submit).performClick();
        // The empty e-mail field shows an error, and the unchanged user count shows no
        // registration request went out.
        assertNotNull(((EditText) screen.findViewById(R.id.email_text)).getError());
        assertEquals(users, server.data.getAsJsonArray("users").size());

        ((EditText) screen.findViewById(R.id.email_text)).setText("ines.moreau@example.com");
        int before = reservationCount();
        screen.findViewById(R.id.action_submit).performClick();

        // A new guest accepts the terms of use when the app's configuration asks for them.
        Diners.idleUntil(() -> reservationCount() == before + 1 || tosDialog(screen) != null);
        if (tosDialog(screen) != null) {
            tosDialog(screen).getView().findViewById(R.id.tos_accept).performClick();
        }
        // With the terms accepted, or never asked for, the booking must still arrive.
        Diners.idleUntil(() -> reservationCount() == before + 1);
        JsonObject guest = null;
        // Finds the user record registered from the form; if several matched, the last one would
        // win.
        for (JsonElement user : server.data.getAsJsonArray("users")) {
            if ("ines.moreau@example.com".equals(user.getAsJsonObject().get("email").getAsString())) {
                guest = user.getAsJsonObject();
            }
        }
        assertNotNull(guest);
        // The booking belongs to the newly registered guest and keeps the party size of three used
        // to hold the slot.
        assertEquals(guest.get("gpid").getAsString(), lastReservation().get("gpid").getAsString());
        assertEquals(3, lastReservation().get("partySize").getAsInt());
        assertDetailsOpened(screen);
    }

    @Test
    public void leavingWithoutBookingReleasesTheHeldTable() throws Exception {
        Diners.signIn(Diners.ANA, Diners.ANA_PASSWORD);
        org.robolectric.android.controller.ActivityController<ConfirmReservation> controller =
                Robolectric.buildActivity(ConfirmReservation.class, confirmationFor("2026-12-22T19:30", 2)).setup();
        // Holding the slot before the screen opened left exactly one lock on the server.
        assertEquals(1, server.data.getAsJsonArray("slotLocks").size());

        // Finishing without submitting and then driving the lifecycle to destroy is the path that
        // must release the lock.
        controller.get().finish();
        controller.pause().stop().destroy();

        // The release request runs asynchronously, so the test waits for the lock list to empty.
        Diners.idleUntil(() -> server.data.getAsJsonArray("slotLocks").size() == 0);
    }
}
