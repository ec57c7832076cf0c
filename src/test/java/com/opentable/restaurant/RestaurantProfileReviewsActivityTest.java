/*
 * Tests the reviews screen of a restaurant profile, loaded from the stub server and re-sorted on
 * request. Each test fetches restaurant 101 synchronously through the app's Retrofit
 * RestaurantApi, builds the screen's intent from it and sets the activity up. It then finds the
 * reviews fragment and its adapter and waits until two reviews are loaded. One test checks the
 * default newest-first order, the re-sort by rating and the saved sort choice. The other stops the
 * screen while the re-sorted page loads and checks that it still loads after the screen returns.
 */
package com.opentable.restaurant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.opentable.R;
import com.opentable.activities.restaurant.reviews.ReviewsAdapter;
import com.opentable.activities.restaurant.reviews.RestaurantDetailReviewsFragment;
import com.opentable.dataservices.mobilerest.api.RestaurantApi;
import com.opentable.dataservices.mobilerest.model.Review;
import com.opentable.dataservices.mobilerest.model.ReviewsRequest;
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability;
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantRequest;
import com.opentable.di.AppComponentHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** A restaurant's reviews on their own screen, loaded from the server and sorted as asked. */
@RunWith(RobolectricTestRunner.class)
public class RestaurantProfileReviewsActivityTest {

    @Before
    public void setUp() {
        StubServer.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Polls up to 500 rounds, idling the main looper and sleeping 10 ms each, about five seconds
     * in all. The final assertion makes a timeout fail the test rather than pass silently.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(true, done.getAsBoolean());
    }

    /**
     * Answers the loaded reviews' author names in adapter order, so an order change shows up as a
     * list change.
     */
    private static List<String> authors(ReviewsAdapter adapter) {
        List<String> authors = new ArrayList<>();
        for (Review review : adapter.getResults().getReviews()) {
            authors.add(review.getAuthor());
        }
        return authors;
    }

    @Test
    public void reviewsArePagedInNewestFirstThenResortedByRating() throws InterruptedException {
        // blockingGet runs the request on the test thread and returns the restaurant before the
        // screen is built from it.
        RestaurantAvailability restaurant = AppComponentHolder.INSTANCE.getAppComponent().retrofit()
                .create(RestaurantApi.class)
                .getRestaurant(new RestaurantRequest(101, "2026-12-20T19:00", 2, false, "123", false, true, false, null, null))
                .blockingGet();
        Intent intent = RestaurantProfileReviewsActivity.Companion.getIntent(RuntimeEnvironment.getApplication(), restaurant);
        RestaurantProfileReviewsActivity activity =
                Robolectric.buildActivity(RestaurantProfileReviewsActivity.class, intent).setup().get();
        RestaurantDetailReviewsFragment fragment = (RestaurantDetailReviewsFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.detailsreviews);
        ReviewsAdapter adapter = (ReviewsAdapter) ((androidx.recyclerview.widget.RecyclerView)
                fragment.requireView().findViewById(R.id.review_list)).getAdapter();

        await(() -> adapter.getResults() != null && adapter.getResults().getReviews().size() == 2);
        assertEquals(List.of("Ben O", "Ana R"), authors(adapter));
        // Two reviews give four adapter items, so the adapter holds two rows besides the reviews.
        assertEquals(4, adapter.getItemCount());

        // Choosing a sort reloads the first page from the server, and the wait below covers that
        // reload.
        fragment.onSortOptionSelected(ReviewsRequest.Option.HighestRating);
        await(() -> adapter.getResults() != null && adapter.getResults().getReviews().size() == 2);
        assertEquals(List.of("Ana R", "Ben O"), authors(adapter));
        // The choice is saved as the option's ordinal. The -1 default would show that nothing was
        // stored.
        assertEquals(ReviewsRequest.Option.HighestRating.ordinal(), com.opentable.OpenTableApplication.getSharedPreferences().getInt(RestaurantDetailReviewsFragment.PREF_SORT_OPTION, -1));
    }

    @Test
    public void aPageLeftWhileLoadingLoadsOnReturn() throws InterruptedException {
        RestaurantAvailability restaurant = AppComponentHolder.INSTANCE.getAppComponent().retrofit()
                .create(RestaurantApi.class)
                .getRestaurant(new RestaurantRequest(101, "2026-12-20T19:00", 2, false, "123", false, true, false, null, null))
                .blockingGet();
        Intent intent = RestaurantProfileReviewsActivity.Companion.getIntent(RuntimeEnvironment.getApplication(), restaurant);
        ActivityController<RestaurantProfileReviewsActivity> screen =
                Robolectric.buildActivity(RestaurantProfileReviewsActivity.class, intent).setup();
        RestaurantDetailReviewsFragment fragment = (RestaurantDetailReviewsFragment)
                screen.get().getSupportFragmentManager().findFragmentById(R.id.detailsreviews);
        ReviewsAdapter adapter = (ReviewsAdapter) ((androidx.recyclerview.widget.RecyclerView)
                fragment.requireView().findViewById(R.id.review_list)).getAdapter();
        await(() -> adapter.getResults() != null && adapter.getResults().getReviews().size() == 2);

        // the diner leaves while the newly sorted first page loads, then comes back
        fragment.onSortOptionSelected(ReviewsRequest.Option.HighestRating);
        // Pausing and stopping before any idling leaves the re-sorted load unfinished while the
        // screen is stopped.
        screen.pause().stop();
        screen.start().resume();
        // After start and resume the page must load, in rating order.
        await(() -> adapter.getResults() != null && adapter.getResults().getReviews().size() == 2);
        assertEquals(List.of("Ana R", "Ben O"), authors(adapter));
    }
}
