/*
 * Books held slots through ReservationTransactionAdapter against StubServer, filling the request
 * the way the confirmation screen does. heldRequest first locks a slot through the app's
 * slotLockRepository, blocking until the lock returns, and puts its id into a MakeRequest. book
 * runs the adapter and waits for its listener, which stores the reservation or the error type in
 * fields the tests then read. Results are checked in the returned Reservation and in the server's
 * reservations and slotLocks arrays, counted against the number taken in setUp.
 */
package com.opentable.dataservices.mobilerest.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.opentable.dataservices.mobilerest.model.reservation.ExistingReservationDetails;
import com.opentable.dataservices.mobilerest.model.reservation.MakeRequest;
import com.opentable.dataservices.mobilerest.model.reservation.ReservationType;
import com.opentable.dataservices.mobilerest.model.reservation.SlotLock;
import com.opentable.dataservices.mobilerest.model.reservation.SlotLockRequest;
import com.opentable.di.AppComponentHolder;
import com.opentable.models.Reservation;
import com.opentable.models.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Making the reservation of a held slot: the booking, a conflicting one, and its replacement. */
@RunWith(RobolectricTestRunner.class)
public class ReservationTransactionAdapterTest {
    private StubServer server;
    private AppCompatActivity activity;
    /**
     * Set by onSuccess; cleared before each booking, so a refused booking leaves it null.
     */
    private Reservation booked;
    private String errorType;
    /**
     * Set by either listener callback; await polls it to know the adapter has answered.
     */
    private boolean answered;
    /** The seed's own open reservations, besides those booked here. */
    private int seeded;

    @Before
    public void setUp() {
        server = StubServer.start(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Counted before any booking here, so later counts are compared relative to the seed's own
        // data.
        seeded = openReservations();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Up to 500 rounds of idling the main looper plus a 10 ms sleep, about 5 s, then fails if the
     * condition still does not hold.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Holds the slot and fills the request as the confirmation screen sends it for the guest Ana. */
    private MakeRequest heldRequest(String time) throws Exception {
        // blockingGet waits on this thread for the lock, so the request carries a real lock id;
        // the lock's party size of 2 matches the request's.
        SlotLock lock = AppComponentHolder.appComponent.slotLockRepository().lockSlot(101,
                new SlotLockRequest(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.ROOT).parse(time), 2, null, null,
                        ReservationType.Standard)).blockingGet();
        MakeRequest request = new MakeRequest();
        request.setRid(101);
        request.setPartySize(2);
        request.setSlotLockId(lock.getId());
        // The guest is identified only by e-mail; the adapter below gets a plain new User().
        request.setEmail("ana.diner@example.com");
        return request;
    }

    private void book(MakeRequest request) throws InterruptedException {
        // Reset on every call because one test books several times and reads these fields after
        // each booking.
        answered = false;
        booked = null;
        // activity is where the adapter shows its error dialog, which the conflict test reads back
        // through ShadowAlertDialog.
        ReservationTransactionAdapter adapter = new ReservationTransactionAdapter(request, null, new User(), activity);
        adapter.setOnSuccessListener(new ReservationTransactionAdapter.OnSuccessListener() {
            @Override
            public void onStartProgress() {
            }

            @Override
            public void onSuccess(Reservation reservation) {
                booked = reservation;
                answered = true;
            }

            @Override
            public void onEndProgress() {
            }

            @Override
            public void onError(String type) {
                errorType = type;
                answered = true;
            }
        });
        // fetchResponse returns at once; await lets the answer reach the main thread.
        adapter.fetchResponse();
        await(() -> answered);
    }

    /**
     * Counts entries of the server's reservations array whose status is not 3.
     */
    private int openReservations() {
        int n = 0;
        for (JsonElement e : server.data.getAsJsonArray("reservations")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("status").getAsInt() != 3) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void theHeldSlotIsBookedAndLeavesTheAvailability() throws Exception {
        book(heldRequest("2026-12-22T19:00"));

        assertNotNull(booked);
        assertTrue(booked.getConfirmationNumber() > 0);
        assertEquals(2, booked.getPartySize());
        // Formatted in Locale.ROOT and the default time zone, the same ones used to parse the held
        // slot's time, so the time reads back unchanged.
        assertEquals("2026-12-22 19:00", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(booked.getTime()));
        // A successful booking uses up its lock: slotLocks is empty and exactly one more
        // reservation is counted.
        assertEquals(0, server.data.getAsJsonArray("slotLocks").size());
        assertEquals(seeded + 1, openReservations());
    }

    @Test
    public void aSecondBookingAtAnOverlappingTimeIsRefusedUnlessItReplacesTheFirst() throws Exception {
        book(heldRequest("2026-12-22T19:00"));
        Reservation first = booked;

        // A 19:30 booking overlaps the 19:00 one, so it is refused: booked stays null, and the
        // server's message appears in an alert dialog.
        book(heldRequest("2026-12-22T19:30"));
        assertNull(booked);
        assertEquals("You already have a reservation at this time.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The 20:00 request names the first booking's confirmation number as its conflicting
        // reservation, so it is accepted as a replacement.
        MakeRequest replacing = heldRequest("2026-12-22T20:00");
        ExistingReservationDetails old = new ExistingReservationDetails();
        old.setConfirmationNumber(String.valueOf(first.getConfirmationNumber()));
        replacing.setConflictingReservation(old);
        book(replacing);
        assertNotNull(booked);
        // The count stays at seeded + 1: the replacement took the first booking's place instead of
        // adding to it.
        assertEquals(seeded + 1, openReservations());
    }
}
