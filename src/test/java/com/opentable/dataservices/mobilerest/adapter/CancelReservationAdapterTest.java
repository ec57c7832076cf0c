/*
 * Drives CancelReservationAdapter against StubServer, seeded in setUp with two bookings for the
 * same 19:00 slot at restaurant 101. Each cancel call builds a CancelRequest and registers a
 * DataSetObserver that flags the answer. It then calls fetchResponse and idles until the flag is
 * set. freeAtSeven then searches the answer's availability for the 19:00 slot to see whether
 * cancelling freed it. The size of the server's reservations array tells an accepted cancel from a
 * refused one.
 */
package com.opentable.dataservices.mobilerest.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.DataSetObserver;

import com.opentable.dataservices.mobilerest.model.TimeSlot;
import com.opentable.dataservices.mobilerest.model.reservation.CancelRequest;
import com.opentable.testing.Diners;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CancelReservationAdapterTest {
    /**
     * Kept in the same yyyy-MM-dd'T'HH:mm pattern that freeAtSeven formats slot times with, so
     * plain string equality finds the slot.
     */
    private static final String SEVEN_PM = "2031-01-07T19:00";
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start(RuntimeEnvironment.getApplication());
        // Trattoria Lanterna has two tables a slot: both are taken at 7 pm.
        Diners.book(server, Diners.ANA_GPID, 501, 101, SEVEN_PM, 2);
        // Confirmation 502 belongs to another diner id with a party of 4; the second test tries to
        // cancel it.
        Diners.book(server, "900002", 502, 101, SEVEN_PM, 4);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * A null token makes the cancel depend on the signed-in diner. The observer's onChanged fires
     * on error as well as on success, so answered only shows the call finished.
     */
    private static CancelReservationAdapter cancel(String confirmation, String token) throws InterruptedException {
        CancelRequest request = new CancelRequest();
        request.setRid("101");
        request.setConfirmationNumber(confirmation);
        request.setToken(token);
        CancelReservationAdapter adapter = new CancelReservationAdapter(request);
        AtomicBoolean answered = new AtomicBoolean();
        adapter.registerObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                answered.set(true);
            }
        });
        adapter.fetchResponse();
        // Runs the main looper until the observer has been called, so getResult or getError is set
        // when this returns.
        Diners.idleUntil(answered::get);
        return adapter;
    }

    /**
     * Formats each slot time with the SEVEN_PM pattern in Locale.ROOT, so the match does not
     * depend on the device locale; throws if the answer has no slot at that time.
     */
    private static boolean freeAtSeven(CancelReservationAdapter adapter) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.ROOT);
        for (TimeSlot slot : adapter.getResult().getAvailability().getTimeSlots()) {
            if (format.format(slot.getDateTime()).equals(SEVEN_PM)) {
                return slot.isAvailable();
            }
        }
        throw new AssertionError("no 7 pm slot");
    }

    @Test
    public void cancellingFreesTheSlot() throws InterruptedException {
        Diners.signIn(Diners.ANA, Diners.ANA_PASSWORD);
        // Confirmation 501 is the signed-in diner's own booking.
        CancelReservationAdapter adapter = cancel("501", null);
        assertNull(adapter.getError());
        // With one of the two tables released, the answer lists the 19:00 slot as available.
        assertTrue(freeAtSeven(adapter));
        // the seed's reservation and Ben's are left
        assertEquals(2, server.data.getAsJsonArray("reservations").size());
    }

    @Test
    public void onlyItsDinerOrItsTokenCancelsAReservation() throws InterruptedException {
        Diners.signIn(Diners.ANA, Diners.ANA_PASSWORD);
        // Cancelling another diner's booking without its token fails, and the reservations array
        // still holds three entries.
        assertNotNull(cancel("502", null).getError());
        assertEquals(3, server.data.getAsJsonArray("reservations").size());
        // a diner who booked without signing in cancels with the reservation's token
        CancelReservationAdapter byToken = cancel("502", "tok-502");
        // The token is accepted even while a different diner is signed in.
        assertNull(byToken.getError());
        assertTrue(freeAtSeven(byToken));
    }
}
