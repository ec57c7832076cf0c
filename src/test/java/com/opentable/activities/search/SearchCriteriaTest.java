/*
 * Drives the search criteria screen the way the search tab uses it. It checks that a term picked
 * through the autocomplete screen comes back as the finished screen's result and then yields
 * results, and that clearing the value removes it from the returned query. Each test starts
 * StubServer and posts a San Francisco location and a next-Wednesday time into the app's global
 * state, and tearDown undoes both. The screens never hand results to one another under
 * Robolectric, so the tests pass each started intent and result intent along by hand.
 */
package com.opentable.activities.search;

import static com.opentable.search.SearchTabTest.await;
import static com.opentable.search.SearchTabTest.nextWednesdayAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.opentable.R;
import com.opentable.di.AppComponentHolder;
import com.opentable.global.GlobalDTPState;
import com.opentable.models.LocationType;
import com.opentable.models.ParcelableBaseLocation;
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerAutocompleteResult;
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQuery;
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerSectionType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** The search criteria screen against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchCriteriaTest {
    /**
     * Global state comes from the app component, so it outlives a single activity and must be
     * reset after each test.
     */
    private GlobalDTPState state;

    @Before
    public void setUp() {
        StubServer.start(RuntimeEnvironment.getApplication());
        state = AppComponentHolder.appComponent.globalState();
        // The query built in the test has no location of its own; the criteria screen's result
        // carries this posted location, as the assertion on its description shows.
        state.postNewLocation(new ParcelableBaseLocation(37.7749, -122.4194, "San Francisco", LocationType.MANUAL));
        state.postNewDateTime(nextWednesdayAt(19), true);
    }

    @After
    public void tearDown() {
        StubServer.stop();
        // The global state is reached through a static holder, so without this reset the posted
        // location and time would leak into later tests.
        state.resetGlobalState();
    }

    @Test
    public void aTypedTermRunsItsSearch() throws InterruptedException {
        PersonalizerQuery query = new PersonalizerQuery();
        SearchCriteriaActivity criteria = openedByACaller(query);
        SearchCriteriaFragment fragment = (SearchCriteriaFragment) criteria.getSupportFragmentManager().findFragmentById(R.id.container);

        // The click starts the autocomplete screen for a result, and Robolectric only records that
        // intent, so the next line reads it and the test builds that activity itself.
        criteria.findViewById(R.id.button_searchvalue).performClick();
        Intent typed = shadowOf(criteria).getNextStartedActivityForResult().intent;
        AutocompleteActivity picker = Robolectric.buildActivity(AutocompleteActivity.class, typed).setup().get();
        ((EditText) picker.findViewById(R.id.autocomplete_input)).setText("sushi");
        ListView rows = picker.findViewById(R.id.autocomplete_list);
        // The row list fills after typing, so the test waits for more than one row before clicking
        // the first.
        await(() -> rows.getAdapter().getCount() > 1);
        shadowOf(rows).performItemClick(0);
        // Robolectric does not route the picker's result back to the caller, so the picker's
        // result intent is handed to the fragment's onActivityResult with the request code it
        // uses.
        fragment.onActivityResult(SearchCriteriaFragment.REQUEST_NEW_SEARCH, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("sushi", ((TextView) criteria.findViewById(R.id.button_searchvalue)).getText().toString());

        // Searching finishes the screen with RESULT_OK and returns the query as a parcelable extra
        // under PersonalizerQuery.EXTRA_KEY.
        criteria.findViewById(R.id.button_search).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(criteria).getResultCode());
        assertTrue(criteria.isFinishing());
        PersonalizerQuery asked = shadowOf(criteria).getResultIntent().getParcelableExtra(PersonalizerQuery.EXTRA_KEY);
        assertEquals("sushi", asked.getTerm());
        assertEquals("San Francisco", asked.getSearchLocation().getDescription());

        // SearchResultsActivity.start builds the intent that opens the results for the returned
        // query.
        SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class,
                SearchResultsActivity.start(criteria, asked, null)).setup().get();
        SearchResultsFragment list = (SearchResultsFragment) results.getSupportFragmentManager().findFragmentById(R.id.search_results_container);
        await(() -> list.getAdapter().getCount() > 0);
        // After rows first appear, idling the main looper runs any updates still queued there, so
        // the exact count of one is checked against the settled list.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
    }
    /** A term or cuisine cleared on the screen is no longer searched. */
    @Test
    public void aClearedValueIsNotSearched() {
        PersonalizerQuery typed = new PersonalizerQuery();
        typed.setTerm("sushi");
        assertNull(searchAfterClearing(typed).getTerm());

        PersonalizerQuery picked = new PersonalizerQuery();
        picked.setCuisine(new PersonalizerAutocompleteResult("1", "Italian", PersonalizerSectionType.TYPE));
        assertNull(searchAfterClearing(picked).getCuisine());
    }

    /** The screen started for a result with the query, as the search tab starts it. */
    private static SearchCriteriaActivity openedByACaller(PersonalizerQuery query) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SearchCriteriaActivity.class)
                .putExtra(PersonalizerQuery.EXTRA_KEY, query);
        ActivityController<SearchCriteriaActivity> controller = Robolectric.buildActivity(SearchCriteriaActivity.class, start);
        SearchCriteriaActivity criteria = controller.get();
        shadowOf(criteria).setCallingActivity(new ComponentName(criteria, "caller"));
        controller.setup();
        return criteria;
    }

    /**
     * Opens the screen with the query, clears its value, searches, and returns the query the
     * screen finished with.
     */
    private static PersonalizerQuery searchAfterClearing(PersonalizerQuery query) {
        SearchCriteriaActivity criteria = openedByACaller(query);
        criteria.findViewById(R.id.button_searchvalue_clear).performClick();
        criteria.findViewById(R.id.button_search).performClick();
        return shadowOf(criteria).getResultIntent().getParcelableExtra(PersonalizerQuery.EXTRA_KEY);
    }
}
