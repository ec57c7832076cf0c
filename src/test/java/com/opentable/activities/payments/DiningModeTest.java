/*
 * Tests of the dining-mode bottom bar on the payments screens. Each test seeds a reservation into
 * the stub server and signs in. It then follows the bar from the welcome screen through table
 * search to the check detail and payment. Another test checks that the bar shows only when the
 * reservation falls today. setUp clears the welcome-shown flag on the DiningModeManager singleton,
 * so every test starts with the welcome unseen.
 */
package com.opentable.activities.payments;

import static com.opentable.activities.payments.PaymentsTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DiningModeTest {
    /**
     * One day in milliseconds; passed where the second test seeds its first reservation, which the
     * test's name places tomorrow rather than today.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start(RuntimeEnvironment.getApplication());
        DiningModeManager.getInstance().setShownWelcome(false);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private Intent nextStarted(android.app.Activity activity) {
        // Asserting non-null makes a missing start fail as an assertion instead of a
        // NullPointerException on the caller's next call.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    @Test
    public void barLeadsFromWelcomeThroughTableSearchToPayingTheCheck() throws Exception {
        JsonObject reservation = PaymentsTestSupport.seedReservation(server, "900001", 77, 0, "ticket_found");
        PaymentsTestSupport.signInAna();

        // The bar leads to the welcome first.
        DiningWelcome welcome = Robolectric.buildActivity(DiningWelcome.class).setup().get();
        assertEquals(View.VISIBLE, welcome.getDiningModeBottomBar().getView().getVisibility());
        welcome.findViewById(com.opentable.R.id.dining_action).performClick();
        Intent tableSearch = nextStarted(welcome);
        assertEquals(TableSearch.class.getName(), tableSearch.getComponent().getClassName());

        // The table's check is found on the payments server: its detail opens, and the bar now leads there too.
        TableSearch search = Robolectric.buildActivity(TableSearch.class, tableSearch).setup().get();
        // TableSearch finds the check after setup returns, so the test polls until it has started
        // its next screen.
        await(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent checkDetail = nextStarted(search);
        assertEquals(CheckDetail.class.getName(), checkDetail.getComponent().getClassName());
        // Once the check is found, the bar's intent for the current dining state also points at
        // the check detail.
        assertEquals(CheckDetail.class.getName(),
                search.getDiningModeBottomBar().getIntentForDiningState().getComponent().getClassName());

        CheckDetail detail = Robolectric.buildActivity(CheckDetail.class, checkDetail).setup().get();
        detail.findViewById(com.opentable.R.id.dining_action).performClick();
        await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(ConfirmPayment.class.getName(), nextStarted(detail).getComponent().getClassName());
        // The JSON returned by seedReservation is read again after paying, and it now holds the
        // payment state the server recorded.
        assertEquals("payment_done", reservation.get("paymentState").getAsString());
    }

    @Test
    public void barShowsOnlyForAReservationOfToday() throws Exception {
        PaymentsTestSupport.seedReservation(server, "900001", 78, DAY, null);
        PaymentsTestSupport.signInAna();
        ActivityController<DiningWelcome> tomorrow = Robolectric.buildActivity(DiningWelcome.class).setup();
        assertEquals(View.GONE, tomorrow.get().getDiningModeBottomBar().getView().getVisibility());

        PaymentsTestSupport.seedReservation(server, "900001", 79, 0, null);
        PaymentsTestSupport.signInAna();
        // Pausing and resuming the same welcome makes the bar check again after the reservation
        // was reseeded and the user signed in again.
        tomorrow.pause().resume();
        View bar = tomorrow.get().getDiningModeBottomBar().getView();
        assertEquals(View.VISIBLE, bar.getVisibility());
        String name = server.data.getAsJsonArray("restaurants").get(0).getAsJsonObject().get("name").getAsString();
        // The bar's text is built from the first restaurant in the stub data.
        assertEquals("Now dining at " + name, ((TextView) bar.findViewById(android.R.id.text1)).getText().toString());
    }
}
