/*
 * Tests the refine dialog that opens from the results screen. Its sort and filter choices must be
 * written into the adapter's next request when Done is pressed, and the new results must follow
 * them. The home activity stacks a results fragment for a San Francisco query against StubServer.
 * The filters button shows the dialog in the fragment's child fragment manager under the tag
 * "refine". Each test reads the request body as JSON and then waits for the rows of the new
 * search.
 */
package com.opentable.activities.search.refine;

import static com.opentable.search.SearchTabTest.await;
import static com.opentable.search.SearchTabTest.nextWednesdayAt;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.opentable.R;
import com.opentable.activities.search.SearchResultsFragment;
import com.opentable.bottomnavigationhome.BottomNavigationHomeActivity;
import com.opentable.dataservices.mobilerest.adapter.SearchAdapter;
import com.opentable.dataservices.mobilerest.model.SearchAvailability;
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQuery;
import com.opentable.models.ParcelableBaseLocation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** The refine dialog of the results screen: its sort and filters go into the next search. */
@RunWith(RobolectricTestRunner.class)
public class RefineResultsDialogTest {

    @Before
    public void setUp() {
        StubServer.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Collects each row's restaurant name in adapter order, so tests can compare orderings.
     */
    private static List<String> names(SearchAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(((SearchAvailability) adapter.getItem(i)).getRestaurant().getName());
        }
        return out;
    }

    /** The search tab's results for two next Wednesday at 19:00, before their first page answers. */
    private SearchResultsFragment stackedResults() {
        PersonalizerQuery query = new PersonalizerQuery();
        query.setCovers(2);
        query.setDateTime(nextWednesdayAt(19));
        query.setSearchLocation(new ParcelableBaseLocation(37.7749, -122.4194, "San Francisco"));
        BottomNavigationHomeActivity home = Robolectric.buildActivity(BottomNavigationHomeActivity.class).setup().get();
        home.requestToStackSearchResults(SearchResultsFragment.createInstance(query));
        shadowOf(Looper.getMainLooper()).idle();
        SearchResultsFragment results = (SearchResultsFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return results;
    }

    private SearchResultsFragment results() throws InterruptedException {
        SearchResultsFragment results = stackedResults();
        await(() -> results.getAdapter().getCount() > 0);
        return results;
    }

    @Test
    public void chosenPricesAndSortReachTheNextSearch() throws InterruptedException {
        SearchResultsFragment results = results();
        // The first row under the default sort is checked so the reordering after refining can be
        // told apart.
        assertEquals("Bistro Sauvage", names(results.getAdapter()).get(0));

        results.requireView().findViewById(R.id.filters_button).performClick();
        RefineResultsDialog dialog = (RefineResultsDialog) results.getChildFragmentManager().findFragmentByTag("refine");
        View refine = dialog.requireView();
        // The rating sort appears in the request as "BayesianAverage".
        refine.findViewById(R.id.sortRadioRating).performClick();
        // The price dropdown opens a separate AlertDialog with one row per band, picked up as the
        // latest shown dialog.
        refine.findViewById(R.id.dropdownPrice).performClick();
        AlertDialog prices = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView bands = prices.getListView();
        // Rows are clicked at each band's enum ordinal, so row positions follow PriceBand's order.
        // TWO and THREE end up as priceBandIds [2,3] in the request.
        bands.performItemClick(null, PriceBand.TWO.ordinal(), 0);
        bands.performItemClick(null, PriceBand.THREE.ordinal(), 0);
        // The positive button confirms the bands, and idling runs any work it queued before Done
        // is pressed.
        prices.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        refine.findViewById(R.id.buttonDone).performClick();

        // The request is read from the adapter after Done, so Done is what places the refined
        // request on the adapter.
        JsonObject body = JsonParser.parseString(results.getAdapter().getRequest().getJsonObject()).getAsJsonObject();
        assertEquals("BayesianAverage", body.get("sort").getAsString());
        assertEquals("[2,3]", body.get("priceBandIds").toString());
        // With the two price bands and rating sort the search answers with three rows, checked in
        // rating order.
        await(() -> results.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("Trattoria Lanterna", "Casa Ocotillo", "Pier Nine Oyster House"), names(results.getAdapter()));
    }

    @Test
    public void clearAllDropsTheFiltersFromTheNextSearch() throws InterruptedException {
        SearchResultsFragment results = results();
        results.requireView().findViewById(R.id.filters_button).performClick();
        View refine = ((RefineResultsDialog) results.getChildFragmentManager().findFragmentByTag("refine")).requireView();
        refine.findViewById(R.id.sortRadioRating).performClick();
        refine.findViewById(R.id.distanceFilter1).performClick();
        // Clear all undoes the rating sort and the distance filter chosen just before, so the
        // request falls back to "Distance", has no distance field, and the nearby toggle is
        // checked again.
        refine.findViewById(R.id.clearAllFiltersButton).performClick();
        refine.findViewById(R.id.buttonDone).performClick();

        JsonObject body = JsonParser.parseString(results.getAdapter().getRequest().getJsonObject()).getAsJsonObject();
        assertEquals("Distance", body.get("sort").getAsString());
        assertEquals(false, body.has("distance"));
        assertEquals(true, ((android.widget.ToggleButton) refine.findViewById(R.id.distanceFilterNearbySearch)).isChecked());
    }

    @Test
    public void filtersChosenWhileAPageLoadsReachTheSearch() throws InterruptedException {
        // No wait here, so the dialog is used before the first page has answered.
        SearchResultsFragment results = stackedResults();

        // the first page has not answered yet
        results.requireView().findViewById(R.id.filters_button).performClick();
        View refine = ((RefineResultsDialog) results.getChildFragmentManager().findFragmentByTag("refine")).requireView();
        refine.findViewById(R.id.sortRadioRating).performClick();
        refine.findViewById(R.id.buttonDone).performClick();

        JsonObject body = JsonParser.parseString(results.getAdapter().getRequest().getJsonObject()).getAsJsonObject();
        assertEquals("BayesianAverage", body.get("sort").getAsString());
        await(() -> results.getAdapter().getCount() > 0);
        // The row shown first is the rating-sorted one rather than the default first row, so the
        // refined search is the one whose rows end up shown.
        assertEquals("Kumo Sushi Bar", names(results.getAdapter()).get(0));
    }
}
