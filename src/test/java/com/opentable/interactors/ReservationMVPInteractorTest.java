/*
 * Tests that the reservation-history interactor returns only the signed-in diner's bookings,
 * upcoming ones first and in pages, and that it fails when nobody is signed in. Each test seeds
 * reservations into the stub server's JSON data. It then signs in through AuthProvider so that the
 * token sits on an AccountManager account. Finally it subscribes with an RxJava TestObserver while
 * idling Robolectric's main looper, so that answers posted to the main thread get processed. A
 * fresh server is started before each test and stopped after it.
 */
package com.opentable.interactors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;

import com.android.volley.AuthFailureError;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.opentable.Constants;
import com.opentable.dataservices.mobilerest.model.Auth;
import com.opentable.dataservices.mobilerest.model.AuthRequest;
import com.opentable.dataservices.mobilerest.model.user.ReservationHistory;
import com.opentable.dataservices.mobilerest.model.user.ReservationHistoryItem;
import com.opentable.dataservices.provider.AuthProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.observers.TestObserver;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ReservationMVPInteractorTest {
    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000. Because this is a long, offsets
     * such as 5 * DAY and -i * DAY are also computed as long.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Polls up to 500 rounds, idling the main looper and sleeping 10 ms in each, and stops at the
     * first value or error. assertNoErrors then reports any error. If nothing arrived at all,
     * values().get(0) throws rather than returning null.
     */
    private static <T> T await(TestObserver<T> observer) throws InterruptedException {
        for (int i = 0; i < 500 && observer.valueCount() == 0 && observer.errorCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        observer.assertNoErrors();
        return observer.values().get(0);
    }

    /** Signs Ana in as the sign-in screen leaves it: her account holding her token. */
    private void signIn() throws InterruptedException {
        // The success and error listeners both store into this one reference, so the wait below
        // ends on either answer. An error object then makes the Auth cast further down throw.
        AtomicReference<Object> answer = new AtomicReference<>();
        AuthProvider provider = new AuthProvider(answer::set, answer::set, new AuthRequest("password", "client", "secret"));
        provider.setUserName("ana.diner@example.com");
        provider.setPassword("Tables4two!");
        provider.fetch();
        for (int i = 0; i < 500 && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Account account = new Account("ana.diner@example.com", Constants.ACCOUNT_MANAGER_ACCOUNT_TYPE);
        AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
        manager.addAccountExplicitly(account, null, null);
        // The account type is passed as the auth-token type as well, so the token is stored under
        // that key.
        manager.setAuthToken(account, Constants.ACCOUNT_MANAGER_ACCOUNT_TYPE, ((Auth) answer.get()).getAccessToken());
    }

    /**
     * fromNow is an offset from the current clock and is negative for the past, so whether a seed
     * counts as upcoming holds whenever the test runs. The reservations array is created on first
     * use, so every seed appends to the same list. status is stored as the numeric code the server
     * reads.
     */
    private void seedReservation(String gpid, long confirmation, long fromNow, int status) {
        if (!server.data.has("reservations")) {
            server.data.add("reservations", new JsonArray());
        }
        JsonObject r = new JsonObject();
        r.addProperty("id", "r-" + confirmation);
        r.addProperty("confirmationNumber", confirmation);
        r.addProperty("gpid", gpid);
        r.addProperty("status", status);
        // ISO-8601 with a numeric zone offset (XXX); the US locale keeps the digits ASCII.
        r.addProperty("dateTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US)
                .format(new Date(System.currentTimeMillis() + fromNow)));
        r.addProperty("partySize", 2);
        server.data.getAsJsonArray("reservations").add(r);
    }

    @Test
    public void signedInDinersHistoryComesUpcomingFirstAPageAtATime() throws InterruptedException {
        // Ana: two upcoming, one cancelled upcoming, ten past; Ben's reservation is not hers.
        seedReservation("900001", 2, 5 * DAY, 0);
        seedReservation("900001", 1, DAY, 0);
        // The status-3 seed is the cancelled one: it is dated two days ahead, yet it is expected
        // not to be upcoming.
        seedReservation("900001", 3, 2 * DAY, 3);
        // Confirmations 101 to 110 lie 1 to 10 days back, so 101 is the latest past booking and
        // 110 the oldest.
        for (int i = 1; i <= 10; i++) {
            seedReservation("900001", 100 + i, -i * DAY, 0);
        }
        // This seed has a different gpid and must not be counted, so the total stays 2 + 1 + 10 =
        // 13.
        seedReservation("900002", 9, DAY, 0);
        signIn();
        ReservationMVPInteractor interactor = new ReservationMVPInteractor();

        // Page 1 holds 10 of the 13. Confirmations 1 (tomorrow) and 2 (in five days) come first,
        // nearest date first. Cancelled 3 follows even though its date lies ahead, then the past
        // ones 101 to 107.
        ReservationHistory first = await(interactor.fetchReservationHistory(1).test());
        assertEquals(13, first.getTotalCount());
        List<ReservationHistoryItem> items = first.getHistory();
        assertEquals(10, items.size());
        assertEquals(1L, items.get(0).getConfirmationNumber());
        assertEquals(2L, items.get(1).getConfirmationNumber());
        assertTrue(items.get(1).isUpcoming());
        // Cancelled and past ones follow, the latest first.
        assertFalse(items.get(2).isUpcoming());
        assertEquals(3L, items.get(2).getConfirmationNumber());
        assertEquals(101L, items.get(3).getConfirmationNumber());

        // Page 2 holds the remaining three, 108 to 110, so its last item is 110, the oldest.
        ReservationHistory second = await(interactor.fetchReservationHistory(2).test());
        assertEquals(3, second.getHistory().size());
        assertEquals(110L, second.getHistory().get(2).getConfirmationNumber());
    }

    @Test
    public void signedOutDinerGetsNoHistory() throws InterruptedException {
        seedReservation("900001", 1, DAY, 0);
        // No sign-in ran, so no account holds a token. The loop below waits only for an error, for
        // up to 100 rounds.
        TestObserver<ReservationHistory> observer = new ReservationMVPInteractor().fetchReservationHistory(1).test();
        for (int i = 0; i < 100 && observer.errorCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        observer.assertError(AuthFailureError.class);
    }
}
