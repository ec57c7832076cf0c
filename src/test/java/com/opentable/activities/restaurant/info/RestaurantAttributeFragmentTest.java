/*
 * Drives RestaurantAttributeFragment inside a bare FragmentActivity and checks what setRestaurant
 * puts on screen and which screens its taps start. setUp attaches the fragment first and builds
 * the shared Restaurant afterwards, so each test changes coordinates or dining areas as needed and
 * then hands it over itself. Started intents are read from the host activity's Robolectric shadow
 * and then used to build MapActivity, so the tests also cover what the map screen does with the
 * extras the fragment sends.
 */
package com.opentable.activities.restaurant.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.opentable.R;
import com.opentable.dataservices.mobilerest.model.DiningArea;
import com.opentable.models.Restaurant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The profile's address and map: the address, the dining areas, and the map and street view screens. */
@RunWith(RobolectricTestRunner.class)
public class RestaurantAttributeFragmentTest {
    private FragmentActivity activity;
    private RestaurantAttributeFragment fragment;
    private Restaurant restaurant;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new RestaurantAttributeFragment();
        // commitNow runs the add synchronously, so the fragment's view already exists when the
        // tests call requireView.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Idles the main looper so work posted while the fragment was created runs before any test
        // touches its views.
        shadowOf(Looper.getMainLooper()).idle();

        restaurant = new Restaurant();
        restaurant.setId(101);
        restaurant.setName("Trattoria Lanterna");
        restaurant.setAddress("512 Columbus Ave");
        restaurant.setNeighborhoodName("North Beach");
        restaurant.setLatitude(37.8005);
        restaurant.setLongitude(-122.4098);
        // One dining area is enough for the dining areas row to show, and the non-zero coordinates
        // let the map container show too.
        restaurant.setDiningAreas(Collections.singletonList(new DiningArea("1", "Patio", true)));
    }

    @Test
    public void showsTheAddressAndOpensTheMap() {
        fragment.setRestaurant(restaurant);
        View content = fragment.requireView();
        assertEquals("512 Columbus Ave", ((TextView) content.findViewById(R.id.address_attribute)).getText().toString());
        assertEquals("North Beach", ((TextView) content.findViewById(R.id.neighborhood_attribute)).getText().toString());
        assertEquals(View.VISIBLE, content.findViewById(R.id.dining_areas_attribute).getVisibility());
        assertEquals(View.VISIBLE, content.findViewById(R.id.container_map).getVisibility());

        content.findViewById(R.id.address_attribute).performClick();
        // The address tap is expected to use a plain startActivity, unlike the street view tap,
        // which goes through startActivityForResult.
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        MapActivity mapActivity = Robolectric.buildActivity(MapActivity.class, map).setup().get();
        assertEquals("Trattoria Lanterna", mapActivity.getTitle().toString());
        // Opened from the address, the map screen hides its street view note; the next test
        // expects it visible when opened from the street view icon.
        assertEquals(View.GONE, mapActivity.findViewById(R.id.map_street_view_note).getVisibility());
    }

    @Test
    public void streetViewAnswersSoTheProfileCanAskForFeedback() {
        fragment.setRestaurant(restaurant);
        fragment.requireView().findViewById(R.id.street_view_icon).performClick();
        // The street view intent and its request code come from the for-result queue, not from
        // getNextStartedActivity, so a plain start would fail here.
        ShadowStarted started = new ShadowStarted(activity);
        assertEquals(111, started.requestCode);
        MapActivity streetView = Robolectric.buildActivity(MapActivity.class, started.intent).setup().get();
        assertEquals(View.VISIBLE, streetView.findViewById(R.id.map_street_view_note).getVisibility());
        // Merely setting up the street view screen is expected to set RESULT_OK, so the profile
        // gets an answer without any user action.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(streetView).getResultCode());
    }

    @Test
    public void withoutCoordinatesTheMapIsHidden() {
        // Zero latitude and longitude count as no coordinates and a null list as no dining areas,
        // so both sections are expected to be GONE.
        restaurant.setLatitude(0);
        restaurant.setLongitude(0);
        restaurant.setDiningAreas(null);
        fragment.setRestaurant(restaurant);
        assertEquals(View.GONE, fragment.requireView().findViewById(R.id.container_map).getVisibility());
        assertEquals(View.GONE, fragment.requireView().findViewById(R.id.dining_areas_attribute).getVisibility());
    }

    /**
     * Captures the next intent the activity started for a result, with its request code;
     * construction fails the test when nothing was started that way, and each instance consumes
     * one queued start.
     */
    private static final class ShadowStarted {
        final Intent intent;
        final int requestCode;

        ShadowStarted(FragmentActivity activity) {
            org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            assertTrue(started != null);
            intent = started.intent;
            requestCode = started.requestCode;
        }
    }
}
