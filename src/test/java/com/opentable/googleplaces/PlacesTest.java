package com.opentable.googleplaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.location.Location;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.opentable.models.googleplaces.PlaceDetails;
import com.opentable.search.SearchTabTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Places typed in a search box, their details, and the name of the area around a point, from the
 * places stand-in over the seed's neighborhoods.
 */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    @Before
    public void setUp() {
        StubServer.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void typedPlaceIsPredictedAndItsPointFound() throws InterruptedException {
        PlacesAutoCompleteAdapter adapter = new PlacesAutoCompleteAdapter(RuntimeEnvironment.getApplication(), at(37.77, -122.42), 5000);
        adapter.setInput("mission");
        SearchTabTest.await(() -> adapter.getCount() > 0);

        View row = adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals("Mission District", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("San Francisco Bay Area", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        PlaceDetails[] details = new PlaceDetails[1];
        GooglePlaces.getPlaceDetails(adapter.getItem(0).getReference(), answer -> details[0] = answer, null);
        SearchTabTest.await(() -> details[0] != null);
        assertEquals("Mission District", details[0].result.name);
        assertEquals(37.7599, details[0].result.geometry.location.lat, 1e-6);
    }

    @Test
    public void areaNameFollowsTheSearchRadius() throws InterruptedException {
        Location point = at(37.7601, -122.4150);
        Geocoder.GeocodeResult[] found = new Geocoder.GeocodeResult[1];
        Geocoder.reverseGeocode(point.getLatitude(), point.getLongitude(), result -> found[0] = result, null);
        SearchTabTest.await(() -> found[0] != null);

        assertEquals("Mission District", Geocoder.getMatchingArea(found[0], point, 1));
        assertEquals("San Francisco Bay Area", Geocoder.getMatchingArea(found[0], point, 10));
        assertNull(Geocoder.getMatchingArea(new Geocoder.GeocodeResult(), point, 1));
    }
}
