/*
 * Reports search activity to Mixpanel through the inherited adapter. On the older results screen,
 * startActivity starts a timer on the results event and stopActivity sends it. recordDefaultEvent
 * reports the view with whatever supporting data was last set. Other methods each send one event.
 * They build their properties through the private put, which logs instead of throwing, and send
 * through the private track, which logs any failure instead of passing it to the caller.
 */
package com.opentable.analytics.adapters;

import com.opentable.activities.search.SearchParams;
import com.opentable.analytics.util.AnalyticsSupportingData;
import com.opentable.models.Region;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Analytics of the searches a diner makes, sent through the shared Mixpanel and internal adapters.
 * On the older results screen it also times the screen while it is shown and reports the search's
 * place, date and party (its supporting data) with the screen's view.
 */
public class SearchOpenTableAnalyticsAdapter extends BaseOpenTableAnalyticsAdapter implements OpenTableAnalyticsAdapter {
    /**
     * The same name is timed in startActivity and sent in stopActivity, so the service can pair
     * the two calls.
     */
    private static final String RESULTS_SHOWN = "Search Results Shown";

    /**
     * Stays null until setSupportingData is called. In that case recordDefaultEvent sends its
     * event with no properties.
     */
    private AnalyticsSupportingData supportingData;

    public void setSupportingData(AnalyticsSupportingData supportingData) {
        this.supportingData = supportingData;
    }

    @Override
    public void startActivity() {
        mixPanelAdapter.getService().timeEvent(RESULTS_SHOWN);
    }

    /** Sends the screen's time shown, timed from startActivity. */
    @Override
    public void stopActivity() {
        track(RESULTS_SHOWN, new JSONObject());
    }

    @Override
    public void recordDefaultEvent() {
        JSONObject props = new JSONObject();
        if (supportingData != null) {
            put(props, "covers", supportingData.getPartySize());
            // A null value makes JSONObject.put remove the key, so a search with no date simply
            // has no searchTime rather than a null one.
            put(props, "searchTime", supportingData.getSearchDate() != null ? supportingData.getSearchDate().getTime() : null);
            put(props, "region", supportingData.getRegion() != null ? supportingData.getRegion().getName() : null);
            put(props, "useGps", supportingData.getUseGps());
        }
        track("Search Results Viewed", props);
    }

    public void recordMultiSearch(SearchParams params, int numberOfResults, Region region) {
        JSONObject props = new JSONObject();
        put(props, "covers", params.getPartySize());
        put(props, "searchTime", params.getSearchTime() != null ? params.getSearchTime().getTime() : null);
        // The latitude and longitude are read separately, and each is left out when the search has
        // no location.
        put(props, "latitude", params.getLocation() != null ? params.getLocation().getLatitude() : null);
        put(props, "longitude", params.getLocation() != null ? params.getLocation().getLongitude() : null);
        put(props, "region", region != null ? region.getName() : null);
        put(props, "results", numberOfResults);
        track("Search", props);
    }

    public void recordRefinedResults() {
        track("Search Refined", new JSONObject());
    }

    public void recordMapView() {
        track("Search Map Viewed", new JSONObject());
    }

    public void recordCurrentLocationSearch() {
        // Both location choices share one event name and differ only in the location value,
        // current or selected.
        track("Search Location Chosen", put(new JSONObject(), "location", "current"));
    }

    public void recordSelectLocationSearch() {
        track("Search Location Chosen", put(new JSONObject(), "location", "selected"));
    }

    public void trackEnterName(String restaurantName) {
        track("Search By Name", put(new JSONObject(), "restaurantName", restaurantName));
    }

    public void searchTerm(String term) {
        track("Search Term Entered", put(new JSONObject(), "term", term));
    }

    /**
     * The same object is returned whether or not the put succeeds, so callers can nest it.
     * JSONObject rejects a NaN or infinite number, such as a bad coordinate, and only that key is
     * lost.
     */
    private static JSONObject put(JSONObject props, String key, Object value) {
        try {
            return props.put(key, value);
        } catch (JSONException e) {
            Timber.e(e);
            return props;
        }
    }

    private void track(String event, JSONObject props) {
        try {
            mixPanelAdapter.getService().track(event, props);
        } catch (Exception e) {
            Timber.e(e);
        }
    }
}
