/*
 * Checks three rules of the availability search. Parts of a query become fields of the request
 * body, paging stops once every available result is loaded, and the results screen shows a
 * location error when it has no place to search. The first two tests build requests with
 * SearchResultsFragment.buildRequest and run them through a SearchAdapter against StubServer. The
 * last opens the home activity with a query that has no location.
 */
package com.opentable.activities.search;

import static com.opentable.search.SearchTabTest.await;
import static com.opentable.search.SearchTabTest.nextWednesdayAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.opentable.R;
import com.opentable.bottomnavigationhome.BottomNavigationHomeActivity;
import com.opentable.dataservices.mobilerest.adapter.SearchAdapter;
import com.opentable.dataservices.mobilerest.model.FilteredSearchRequest;
import com.opentable.dataservices.mobilerest.model.SearchAvailability;
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQuery;
import com.opentable.search.SearchTabTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The availability search's request, paging and location rules, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultsRulesTest {
    /**
     * Location has no constructor taking coordinates, so setUp sets latitude and longitude on this
     * instance.
     */
    private final Location sanFrancisco = new Location("test");

    @Before
    public void setUp() {
        StubServer.start(RuntimeEnvironment.getApplication());
        sanFrancisco.setLatitude(37.7749);
        sanFrancisco.setLongitude(-122.4194);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Every query here asks for two covers next Wednesday at hour 19 and leaves the location to
     * the caller.
     */
    private PersonalizerQuery query() {
        PersonalizerQuery query = new PersonalizerQuery();
        query.setCovers(2);
        query.setDateTime(nextWednesdayAt(19));
        return query;
    }

    private SearchAdapter run(FilteredSearchRequest request) throws InterruptedException {
        SearchAdapter adapter = new SearchAdapter(null);
        adapter.setRequest(request);
        adapter.executeSearch();
        // The wait also ends on an error, so a failed request returns the adapter instead of
        // waiting on results that will not come.
        await(() -> adapter.getResults() != null || adapter.getError() != null);
        return adapter;
    }

    @Test
    public void categoryTermAndSortGoIntoTheRequestAndFilterTheResults() throws InterruptedException {
        PersonalizerQuery query = query();
        query.setCategoryId("neighborhood:11");
        query.setTerm("vegetable");
        // The last argument is the page number, and page 1 is the first page.
        FilteredSearchRequest request = SearchResultsFragment.buildRequest(query, sanFrancisco, 1);

        JsonObject body = JsonParser.parseString(request.getJsonObject()).getAsJsonObject();
        // The category id "neighborhood:11" goes into the body as neighborhoodIds [11], and with
        // no sort chosen the body asks for "Distance".
        assertEquals(11, body.getAsJsonArray("neighborhoodIds").get(0).getAsInt());
        assertEquals("vegetable", body.get("term").getAsString());
        assertEquals("Distance", body.get("sort").getAsString());
        assertEquals("37.7749", body.get("latitude").getAsString());

        SearchAdapter adapter = run(request);
        assertEquals(1, adapter.getCount());
        assertEquals("Green Table", ((SearchAvailability) adapter.getItem(0)).getRestaurant().getName());
    }

    @Test
    public void pagingStopsAtTheLastPage() throws InterruptedException {
        FilteredSearchRequest request = SearchResultsFragment.buildRequest(query(), sanFrancisco, 1);
        // A page size of 4 under the total keeps more results waiting after the first page.
        request.setSize(4);
        SearchAdapter adapter = run(request);
        int available = adapter.getResults().getTotalAvailable();
        assertTrue(available > 4);
        assertTrue(adapter.hasMoreResults());

        FilteredSearchRequest next = SearchResultsFragment.buildRequest(query(), sanFrancisco, 2);
        next.setSize(4);
        adapter.setRequest(next);
        adapter.executeSearch();
        // Page 2 adds to the rows already held, so the count reaching the total means both pages
        // are loaded. If the total were 6, page 1 would give 4 rows, page 2 would add 2, and
        // hasMoreResults would then be false.
        await(() -> adapter.getCount() == available);
        assertFalse(adapter.hasMoreResults());
    }

    @Test
    public void noKnownPlaceShowsTheLocationError() {
        // This test posts no location and its query has none, so the results screen has no place
        // to search.
        BottomNavigationHomeActivity home = Robolectric.buildActivity(BottomNavigationHomeActivity.class).setup().get();
        home.requestToStackSearchResults(SearchResultsFragment.createInstance(query()));
        // Idling the main looper lets the stacked fragment transaction run before the fragment is
        // looked up.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

        SearchResultsFragment results = (SearchResultsFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals(0, results.getAdapter().getCount());
        assertTrue(SearchTabTest.texts(results.requireView()).contains(home.getString(R.string.search_location_error)));
    }
}
