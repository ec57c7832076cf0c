/*
 * Robolectric tests for the review search fragment. Each test reaches a loaded restaurant profile
 * the way a deep link would: ParseDeepLink is built with the link intent, and the profile is built
 * from the intent that ParseDeepLink started. The StubServer runs for each test. One test types a
 * keyword, clicks search and checks both the fragment result under the "reviewSearch" key and the
 * fragment's removal. The other pops the fragment at once and lets a second of main-looper time
 * pass, checking that nothing crashes.
 */
package com.opentable.restaurant.reviews;

import static com.opentable.search.SearchTabTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import stubserver.StubServer;

/** The review search screen hands the diner's keyword back to the profile and closes. */
@RunWith(RobolectricTestRunner.class)
public class ReviewSearchFragmentTest {

    @Before
    public void setUp() {
        StubServer.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        StubServer.stop();
        // The feature config is held by a singleton, so it is cleared here to keep one test's
        // config out of the next.
        FeatureConfigManager.get().setFeatureConfig(null);
    }

    @Test
    public void aSearchReportsItsKeywordAndCloses() throws InterruptedException {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("opentable://restaurant/profile?restaurantid=101&referralid=1"));
        ParseDeepLink parser = Robolectric.buildActivity(ParseDeepLink.class, link).setup().get();
        RestaurantProfileActivity profile = Robolectric.buildActivity(RestaurantProfileActivity.class,
                shadowOf(parser).getNextStartedActivity()).setup().get();
        // await from SearchTabTest idles the main looper until the restaurant has loaded, and
        // fails after 500 polls.
        await(() -> profile.getRestaurant() != null);
        // A one-element array lets the lambda store the bundle, because a lambda can capture only
        // effectively final locals.
        Bundle[] result = new Bundle[1];
        // The profile is the lifecycle owner, so the result is delivered while the profile is
        // started.
        profile.getSupportFragmentManager().setFragmentResultListener("reviewSearch", profile, (key, bundle) -> result[0] = bundle);
        profile.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ReviewSearchFragment.Companion.createInstance(), ReviewSearchFragment.Companion.getTAG())
                .addToBackStack(null).commit();
        // Idling runs the posted commit, so the fragment and its views exist before the lookup
        // below.
        ShadowLooper.idleMainLooper();

        ReviewSearchFragment search = (ReviewSearchFragment) profile.getSupportFragmentManager().findFragmentByTag(ReviewSearchFragment.Companion.getTAG());
        ((EditText) search.requireView().findViewById(R.id.review_search_search_input)).setText("tiramisu");
        search.requireView().findViewById(R.id.review_search_search).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("tiramisu", result[0].getString("review_search_query"));
        // The count of 2 is what the search reported for this keyword against the StubServer data.
        assertEquals(2, result[0].getInt("review_search_count"));
        // The fragment can no longer be found, so the search also closed it.
        assertNull(profile.getSupportFragmentManager().findFragmentByTag(ReviewSearchFragment.Companion.getTAG()));
    }

    @Test
    public void leavingAtOnceDoesNotCrash() throws InterruptedException {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("opentable://restaurant/profile?restaurantid=101&referralid=1"));
        ParseDeepLink parser = Robolectric.buildActivity(ParseDeepLink.class, link).setup().get();
        RestaurantProfileActivity profile = Robolectric.buildActivity(RestaurantProfileActivity.class,
                shadowOf(parser).getNextStartedActivity()).setup().get();
        await(() -> profile.getRestaurant() != null);
        profile.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ReviewSearchFragment.Companion.createInstance(), ReviewSearchFragment.Companion.getTAG())
                .addToBackStack(null).commit();
        ShadowLooper.idleMainLooper();

        // The diner goes back before the keyboard's delayed request runs.
        profile.getSupportFragmentManager().popBackStackImmediate();
        // idleFor advances the paused main looper's clock by one second, running any delayed
        // message the fragment posted before it was popped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertNull(profile.getSupportFragmentManager().findFragmentByTag(ReviewSearchFragment.Companion.getTAG()));
    }
}
