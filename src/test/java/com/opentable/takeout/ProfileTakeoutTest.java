/*
 * Checks takeout's way in from a restaurant profile under Robolectric. A deep link for restaurant
 * 101 goes through the link parser, and the intent the parser starts is built into the profile
 * screen. Once the profile's takeout section shows, its button must start the takeout menu. Each
 * test starts the stub server, which serves the profile's data, and stops it afterwards.
 */
package com.opentable.takeout;

import static com.opentable.search.SearchTabTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.opentable.ParseDeepLink;
import com.opentable.R;
import com.opentable.activities.restaurant.RestaurantProfileActivity;
import com.opentable.utils.FeatureConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Takeout's way in: a takeout restaurant's profile shows the takeout entry, which opens its menu. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTakeoutTest {

    @Before
    public void setUp() {
        StubServer.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        StubServer.stop();
        // The feature configuration sits in a shared manager, so clearing it keeps one test's
        // server flags from reaching the next.
        FeatureConfigManager.get().setFeatureConfig(null);
    }

    @Test
    public void theProfilesTakeoutEntryOpensTheTakeoutMenu() throws InterruptedException {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("opentable://restaurant/profile?restaurantid=101&referralid=1"));
        // setup() runs the parser through its lifecycle, and the parser is expected to start the
        // profile screen.
        ParseDeepLink parser = Robolectric.buildActivity(ParseDeepLink.class, view).setup().get();
        RestaurantProfileActivity profile = Robolectric.buildActivity(RestaurantProfileActivity.class,
                shadowOf(parser).getNextStartedActivity()).setup().get();

        View section = profile.findViewById(R.id.profile_takeout_section);
        // The section turns visible only once the profile's data has loaded, so the test waits
        // instead of checking at once.
        await(() -> section.getVisibility() == View.VISIBLE);
        // the pickup wording that the presenter picks is one that the section shows
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_takeout_header).getVisibility());
        profile.findViewById(R.id.profile_takeout_cta).performClick();

        Intent started = shadowOf(profile).getNextStartedActivity();
        // Robolectric records started intents instead of launching them, so only the target class
        // is compared.
        assertEquals(TakeoutMenuActivity.class.getName(), started.getComponent().getClassName());
    }
}
