/*
 * Runs V3Search and V3GreatTables against StubServer, which starts fresh before each test and
 * stops after it. Both take a success listener, a date and a party size. Their results arrive
 * asynchronously, so each call writes into a one-element array that await polls through
 * SearchTabTest.await until it is filled.
 */
package com.opentable.data.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.opentable.models.SearchResultSet;
import com.opentable.search.SearchTabTest;
import com.opentable.utils.http.HTTPGet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import stubserver.StubServer;

/**
 * The legacy table searches against the stand-in: around a point, only restaurants with a free
 * table.
 */
@RunWith(RobolectricTestRunner.class)
public class V3SearchTest {

    @Before
    public void setUp() {
        StubServer.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * The array lets the lambda store its result; this returns once the slot is non-null and fails
     * through SearchTabTest.await otherwise.
     */
    private static SearchResultSet await(SearchResultSet[] answer) throws InterruptedException {
        SearchTabTest.await(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void geoAndSingleSearchesListRestaurantsWithAFreeTable() throws InterruptedException {
        // Both searches use the same date and location; only the party size differs, 2 against 50,
        // so the empty second result comes from the party size.
        Date wednesday = SearchTabTest.nextWednesdayAt(19);
        SearchResultSet[] near = new SearchResultSet[1];
        // The cast gives the lambda its target type, HTTPGet.OnSuccessListener of SearchResultSet.
        new V3Search((HTTPGet.OnSuccessListener<SearchResultSet>) result -> near[0] = result, wednesday, 2)
                .searchGeo(37.7599, -122.4148, 25, 10);
        SearchResultSet found = await(near);
        assertTrue(found.totalCount > 0);
        // totalCount equals the size of the returned list, so every counted restaurant is present
        // in the result.
        assertEquals(found.totalCount, found.restaurants.size());

        // Nobody seats a party of 50: the stand-in keeps only restaurants with a free table.
        SearchResultSet[] none = new SearchResultSet[1];
        new V3GreatTables((HTTPGet.OnSuccessListener<SearchResultSet>) result -> none[0] = result, wednesday, 50)
                .greatTablesGeo(37.7599, -122.4148, 25, 10);
        assertEquals(0, await(none).totalCount);
    }
}
