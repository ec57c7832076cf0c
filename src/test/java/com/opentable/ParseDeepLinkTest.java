/*
 * Runs restaurant and invitation links through the link parser under Robolectric against a stub
 * server. A valid restaurant id must open the profile, and the profile must then load the named
 * restaurant. An id of 0 must go to the home screen. An invitation link whose screen is destroyed
 * before its result arrives must start nothing.
 */
package com.opentable;

import static com.opentable.search.SearchTabTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.opentable.bottomnavigationhome.BottomNavigationHomeActivity;
import com.opentable.activities.restaurant.RestaurantProfileActivity;
import com.opentable.utils.FeatureConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** A restaurant link opens its profile; a link with no valid restaurant goes home. */
@RunWith(RobolectricTestRunner.class)
public class ParseDeepLinkTest {

    @Before
    public void setUp() {
        // The server is not kept in a field, because no test reads its data.
        StubServer.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        StubServer.stop();
        // Clears the feature config so the next test starts from a clean state.
        FeatureConfigManager.get().setFeatureConfig(null);
    }

    private static Intent follow(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        ParseDeepLink parser = Robolectric.buildActivity(ParseDeepLink.class, view).setup().get();
        // Reads the started activity right after setup with no polling, so the parser must start
        // it during setup or this returns null.
        return shadowOf(parser).getNextStartedActivity();
    }

    @Test
    public void aRestaurantLinkOpensItsProfileAndABadIdGoesHome() throws InterruptedException {
        Intent profile = follow("opentable://restaurant/profile?restaurantid=101&referralid=1");
        assertEquals(RestaurantProfileActivity.class.getName(), profile.getComponent().getClassName());
        // Builds the profile from the intent the parser produced, so the restaurant must load from
        // that intent's extras.
        RestaurantProfileActivity screen = Robolectric.buildActivity(RestaurantProfileActivity.class, profile).setup().get();
        // await repeats the check until the profile's restaurant has loaded with the expected
        // name.
        await(() -> screen.getRestaurant() != null && "Trattoria Lanterna".equals(screen.getRestaurant().getName()));

        // Restaurant id 0 is not a valid restaurant, so the link must fall back to home.
        Intent home = follow("opentable://restaurant/profile?restaurantid=0&referralid=1");
        assertEquals(BottomNavigationHomeActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void anInvitationLinkLeftBeforeItsReservationArrivesOpensNothing() throws InterruptedException {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("opentable://invitation?restaurantid=101&confirmationnumber=78&token=tok-78"));
        // create runs only onCreate, and destroy follows at once, so the screen is gone before any
        // reply.
        ActivityController<ParseDeepLink> parser = Robolectric.buildActivity(ParseDeepLink.class, view).create();
        parser.destroy();
        // Idles the main looper 100 times, 10 ms apart (about a second), so late callbacks get a
        // chance to run.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Nothing may start once the screen is destroyed.
        assertNull(shadowOf(parser.get()).getNextStartedActivity());
    }
}
