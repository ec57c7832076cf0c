/*
 * Follows a restaurant deep link through ParseDeepLink into RestaurantProfileActivity, taps the
 * first popular dish and checks that PopularDishesActivity lists the review that mentions it. Each
 * screen is built from the intent its predecessor started, so the extras passed along are the ones
 * the app itself sends. The waits depend on the stub server's replies, and tearDown clears the
 * feature configuration so it does not carry into later tests.
 */
package com.opentable.activities.restaurant.info.popular_dishes;

import static com.opentable.search.SearchTabTest.await;
import static com.opentable.search.SearchTabTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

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

/** A dish of the profile's popular dishes opens with the reviews that mention it. */
@RunWith(RobolectricTestRunner.class)
public class PopularDishesTest {

    @Before
    public void setUp() {
        StubServer.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        StubServer.stop();
        FeatureConfigManager.get().setFeatureConfig(null);
    }

    @Test
    public void aDishShowsTheReviewsThatMentionIt() throws InterruptedException {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("opentable://restaurant/profile?restaurantid=101&referralid=1"));
        ParseDeepLink parser = Robolectric.buildActivity(ParseDeepLink.class, link).setup().get();
        // ParseDeepLink is expected to start the profile screen; its intent is taken from the
        // shadow's started-activity queue.
        RestaurantProfileActivity profile = Robolectric.buildActivity(RestaurantProfileActivity.class,
                shadowOf(parser).getNextStartedActivity()).setup().get();
        LinearLayout dishes = profile.findViewById(R.id.popular_dishes_list);
        // Dish rows arrive asynchronously; two rows are expected for restaurant 101.
        await(() -> dishes.getChildCount() == 2);

        dishes.getChildAt(0).performClick();
        Intent started = shadowOf(profile).getNextStartedActivity();
        assertEquals(PopularDishesActivity.class.getName(), started.getComponent().getClassName());
        PopularDishesActivity screen = Robolectric.buildActivity(PopularDishesActivity.class, started).setup().get();
        RecyclerView reviews = screen.findViewById(R.id.reviews_recycler_view);
        // the header with the dish's photo, then the one review that names the ragu
        await(() -> reviews.getAdapter().getItemCount() == 2);
        // An exact width and an at-most height let the RecyclerView lay out and bind every row, so
        // the review text is in the view tree for texts to read.
        reviews.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        reviews.layout(0, 0, 1080, 4000);
        // The collected texts serve as the failure message, so a mismatch shows what was actually
        // rendered.
        assertTrue(texts(reviews).toString(), texts(reviews).contains("The ragu was rich and the pasta perfectly cooked. We will be back."));
    }
}
