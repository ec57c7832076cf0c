/*
 * Runs confirmation links through the link screen under Robolectric against a stub server. It
 * checks which screen each link starts and what that screen receives. The helper follow builds the
 * link activity and polls until it starts another activity. The test compares the confirmation
 * screen's restaurant and request with the server's own data. A party too large for a table must
 * lead to the profile instead.
 */
package com.opentable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.opentable.activities.ConfirmReservation;
import com.opentable.activities.restaurant.RestaurantProfileActivity;
import com.opentable.dataservices.mobilerest.model.reservation.MakeRequest;
import com.opentable.models.Restaurant;
import com.opentable.utils.FeatureConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** A confirmation link holds the slot and opens the confirmation; without a free table, the profile. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmationDeepLinkTest {
    /**
     * Kept so the test can read the server's data, such as the slot lock it handed out.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        StubServer.stop();
        // Stops the server and clears the feature config, so no state leaks into the next test.
        FeatureConfigManager.get().setFeatureConfig(null);
    }

    /** The screen the link leads to; the restaurant's details pass the web-service cache, slow to open at first. */
    private static Intent follow(String link) throws InterruptedException {
        // setup runs the activity through create, start and resume, so its link handling begins
        // here.
        ConfirmationDeepLink screen = Robolectric.buildActivity(ConfirmationDeepLink.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        // Polls up to 80 times, 250 ms apart, which gives the screen about 20 seconds to start its
        // next activity.
        for (int i = 0; i < 80; i++) {
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            // Idling the main looper runs posted callbacks, so results from background work reach
            // the activity.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(250);
        }
        // Fails when no activity starts within the whole wait.
        throw new AssertionError("the link opened nothing");
    }

    @Test
    public void aFullLinkHoldsTheSlotAndOpensTheConfirmation() throws InterruptedException {
        // A link with every field set, party size 2, must hold a slot and open the confirmation.
        Intent confirm = follow("opentable://confirmation?restaurantid=101&datetime=2026-12-22T19:00"
                + "&partysize=2&points=100&securityid=s1&resultskey=k1&referralid=1");
        assertEquals(ConfirmReservation.class.getName(), confirm.getComponent().getClassName());
        assertEquals("Trattoria Lanterna", ((Restaurant) confirm.getParcelableExtra("restaurant")).getName());
        MakeRequest request = confirm.getParcelableExtra("makeRequest");
        assertEquals(2, request.getPartySize());
        // The request's slot lock id must equal the id of the first slot lock in the server's
        // data, so the lock is the one the server created.
        assertEquals(server.data.getAsJsonArray("slotLocks").get(0).getAsJsonObject().get("id").getAsString(),
                request.getSlotLockId());

        // A party larger than the restaurant seats gets no table: the link opens the profile.
        Intent profile = follow("opentable://confirmation?restaurantid=101&datetime=2026-12-22T19:00"
                + "&partysize=99&points=100&securityid=s1&resultskey=k1");
        // Party size 99 gets no table, so the profile screen opens instead.
        assertEquals(RestaurantProfileActivity.class.getName(), profile.getComponent().getClassName());
    }
}
