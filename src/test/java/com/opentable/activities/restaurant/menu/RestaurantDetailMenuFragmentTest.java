/*
 * Hosts RestaurantDetailMenuFragment in a plain FragmentActivity and hands it a Restaurant the way
 * the profile does, with the stub server answering menu requests. A restaurant flagged with a menu
 * has it fetched and shown as expandable sections; one with only a menu URL gets an external link
 * with the list hidden.
 */
package com.opentable.activities.restaurant.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.opentable.R;
import com.opentable.models.Restaurant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The profile's menu tab, hosted and handed its restaurant as the profile screen does. */
@RunWith(RobolectricTestRunner.class)
public class RestaurantDetailMenuFragmentTest {
    private RestaurantDetailMenuFragment fragment;

    @Before
    public void setUp() {
        StubServer.start(RuntimeEnvironment.getApplication());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new RestaurantDetailMenuFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Polls up to 500 rounds of idling the main looper and sleeping 10 ms, failing the test if the
     * condition never holds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(true, done.getAsBoolean());
    }

    @Test
    public void showsTheServersMenuAndExpandsASection() throws InterruptedException {
        Restaurant restaurant = new Restaurant();
        restaurant.setId(101);
        // hasMenu makes the fragment fetch the menu from the server; two collapsed sections are
        // expected.
        restaurant.setHasMenu(true);
        fragment.setRestaurant(restaurant);

        RecyclerView list = fragment.requireView().findViewById(android.R.id.list);
        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Laying out the list creates its rows, so the first section's name can be read and the
        // row clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View pasta = list.getChildAt(0);
        assertEquals("Pasta", ((android.widget.TextView) pasta.findViewById(R.id.menuName)).getText().toString());

        pasta.performClick();
        // Clicking the first section expands it and raises the item count from 2 to 4.
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void withoutAListedMenuTheRestaurantsOwnLinkIsOffered() {
        Restaurant restaurant = new Restaurant();
        restaurant.setId(102);
        restaurant.setMenuUrl("https://example.com/menu.pdf");
        // No hasMenu flag here, only a menu URL, so no list is loaded.
        fragment.setRestaurant(restaurant);

        assertEquals(View.VISIBLE, fragment.requireView().findViewById(R.id.restaurantDetail_menu_external).getVisibility());
        assertEquals(View.GONE, fragment.requireView().findViewById(android.R.id.list).getVisibility());
        // The external link wraps the restaurant's URL, percent-encoded, as the url query
        // parameter of an embedded document viewer address.
        assertEquals("https://docs.google.com/gview?embedded=true&url=https%3A%2F%2Fexample.com%2Fmenu.pdf",
                fragment.getExternalMenuUrl().toString());
    }
}
