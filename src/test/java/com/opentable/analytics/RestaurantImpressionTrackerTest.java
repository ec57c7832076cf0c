/*
 * Checks that RestaurantImpressionTracker reports a restaurant once for each list it appears in. A
 * subclass reads the impressions recorded by the analytics service, and the test compares counts
 * against those present before the calls.
 */
package com.opentable.analytics;

import static org.junit.Assert.assertEquals;

import com.opentable.analytics.models.RestaurantImpressionEventAnalyticsData;
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RestaurantImpressionTrackerTest {

    /**
     * The subclass only exists to reach the inherited internalAnalyticsAdapter and read the
     * impressions its service has recorded.
     */
    private static class Tracker extends RestaurantImpressionTracker {
        List<RestaurantImpressionEventAnalyticsData> sent() {
            return internalAnalyticsAdapter.getService().getRestaurantImpressions();
        }
    }

    @Test
    public void eachRestaurantIsReportedOncePerList() {
        Tracker tracker = new Tracker();
        // The service may already hold impressions, so growth is measured from this count.
        int before = tracker.sent().size();
        RestaurantAvailability restaurant = new RestaurantAvailability();
        restaurant.setId(101);

        // The repeated call for the same restaurant and "favorites" adds nothing, and the call for
        // "list-2" adds one, giving before + 2.
        tracker.trackImpression(0, restaurant, false, "favorites", null);
        tracker.trackImpression(0, restaurant, false, "favorites", null);
        tracker.trackImpression(2, restaurant, true, "list-2", "list-2");

        List<RestaurantImpressionEventAnalyticsData> sent = tracker.sent();
        assertEquals(before + 2, sent.size());
        RestaurantImpressionEventAnalyticsData last = sent.get(sent.size() - 1);
        // The last impression carries the correlation id from the final argument, with position 2
        // and rid 101 in its first restaurant entry.
        assertEquals("list-2", last.getCorrelationId());
        assertEquals(2, last.getRestaurants().get(0).get("position"));
        assertEquals(101, last.getRestaurants().get(0).get("rid"));
    }
}
