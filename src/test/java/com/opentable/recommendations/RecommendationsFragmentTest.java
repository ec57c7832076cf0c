/*
 * Tests the home tab's recommendations feed against the stub server, for a set time and a fixed
 * location. homeTab posts the place and time to the global state, builds the home activity,
 * selects the home tab and waits for either the feed list or the message view. It then lays the
 * list out so view holders exist. Tests tap the tiles of the first section and follow each started
 * intent into its activity. They also check slot times under a UTC device zone, and the messages
 * shown when nothing is free or the load fails.
 */
package com.opentable.recommendations;

import static com.opentable.search.SearchTabTest.nextWednesdayAt;
import static com.opentable.testing.Diners.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.opentable.OpenTableApplication;
import com.opentable.R;
import com.opentable.activities.search.SearchResultsActivity;
import com.opentable.activities.search.SearchResultsFragment;
import com.opentable.bottomnavigationhome.BottomNavigationHomeActivity;
import com.opentable.models.ManualLocation;
import com.opentable.premium.PremiumAccessActivity;
import com.opentable.tastemaker.TastemakerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.TimeZone;

import stubserver.StubServer;

/** The home tab: the feed's collections for the time asked, and the screen each tile opens. */
@RunWith(RobolectricTestRunner.class)
public class RecommendationsFragmentTest {
    /**
     * Reassigned by each homeTab call, so tap and the message lookups act on the most recently
     * built activity.
     */
    private BottomNavigationHomeActivity home;

    @Before
    public void setUp() {
        StubServer.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** Opens the home tab for the time asked and answers its list once the feed has loaded. */
    private RecyclerView homeTab(Date time) throws InterruptedException {
        // The location and time are posted before the activity is built, so its first feed request
        // uses them.
        OpenTableApplication.getGlobalDTPState().postNewLocation(new ManualLocation(37.7749, -122.4194, "San Francisco"));
        OpenTableApplication.getGlobalDTPState().postNewDateTime(time, true);
        home = Robolectric.buildActivity(BottomNavigationHomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.tab_home);
        RecyclerView sections = home.findViewById(R.id.recommendations_list);
        View message = home.findViewById(R.id.recommendations_message);
        // Either a list adapter or a visible message ends the wait, covering the loaded case and
        // the no-result or error case.
        idleUntil(() -> sections.getAdapter() != null || message.getVisibility() == View.VISIBLE);
        // Measuring at exactly 1080 by 1920 and laying out creates the holders that the tests find
        // by position.
        sections.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        sections.layout(0, 0, 1080, 1920);
        return sections;
    }

    /**
     * The holder at that position must already be laid out, or the lookup is null. Answers the
     * next activity start the tap queued, or null if none.
     */
    private Intent tap(RecyclerView tiles, int position) {
        tiles.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void theFeedsCollectionsOpenAsSearchResultsPremiumAccessOrATastemakersList() throws InterruptedException {
        RecyclerView sections = homeTab(nextWednesdayAt(19));
        View section = sections.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Collections", ((TextView) section.findViewById(R.id.section_title)).getText().toString());
        RecyclerView tiles = section.findViewById(R.id.section_recycler_view);
        // The first section, "Collections", holds three tiles: premium access, a tastemaker list
        // and the "Date night" search.
        assertEquals(3, tiles.getAdapter().getItemCount());
        assertEquals("Premium access in San Francisco", ((TextView) tiles.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title)).getText().toString());

        assertEquals(PremiumAccessActivity.class.getName(), tap(tiles, 0).getComponent().getClassName());
        Intent tastemaker = tap(tiles, 1);
        assertEquals(TastemakerActivity.class.getName(), tastemaker.getComponent().getClassName());
        // the chef's list: Trattoria Lanterna and Bistro Sauvage, both open Wednesday evening
        RecyclerView restaurants = Robolectric.buildActivity(TastemakerActivity.class, tastemaker).setup().get().findViewById(R.id.tastemaker_restaurants);
        // The tastemaker screen loads its restaurants after setup, so the test waits until both
        // are listed.
        idleUntil(() -> restaurants.getAdapter().getItemCount() == 2);
        Intent dateNight = tap(tiles, 2);
        assertEquals(SearchResultsActivity.class.getName(), dateNight.getComponent().getClassName());
        // the search results list the collection's restaurants free that evening: Casa Azul and Umi Sushi
        SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class, dateNight).setup().get();
        assertEquals("Date night", ((TextView) results.findViewById(R.id.search_results_title)).getText().toString());
        SearchResultsFragment fragment = (SearchResultsFragment) results.getSupportFragmentManager().findFragmentById(R.id.search_results_container);
        // The search fragment lists the collection's two restaurants that are free at the chosen
        // evening time.
        assertEquals(2, fragment.getAdapter().getCount());
    }

    @Test
    public void aCollectionsRowsShowTheSlotsThatTheServerOffers() throws InterruptedException {
        // a device clock other than San Francisco's: the collection answer's slots carry their offset
        TimeZone device = TimeZone.getDefault();
        // A UTC device zone differs from the restaurant's zone, so the slot times must come from
        // the server's offsets. The zone is restored in finally so later tests see the original.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            RecyclerView tiles = homeTab(nextWednesdayAt(19)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.section_recycler_view);
            // Tile 1 opens the tastemaker list, whose first row carries the slot times.
            RecyclerView restaurants = Robolectric.buildActivity(TastemakerActivity.class, tap(tiles, 1)).setup().get().findViewById(R.id.tastemaker_restaurants);
            idleUntil(() -> restaurants.getAdapter().getItemCount() == 2);
            restaurants.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            restaurants.layout(0, 0, 1080, 1920);
            // the free slots around 7:00 PM in the restaurant's time, as the search tab lists them
            assertEquals("6:00 PM  6:15 PM  6:30 PM  6:45 PM  7:00 PM  7:15 PM  7:30 PM  7:45 PM  8:00 PM",
                    ((TextView) restaurants.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.search_result_times)).getText().toString());
        } finally {
            TimeZone.setDefault(device);
        }
    }

    @Test
    public void noFreeCollectionShowsNoResultsForThePlaceAndAFailedLoadItsError() throws InterruptedException {
        // every restaurant of the seed is closed at four in the morning
        homeTab(nextWednesdayAt(4));
        TextView message = home.findViewById(R.id.recommendations_message);
        assertEquals(home.getString(R.string.recommendations_no_results, "San Francisco"), message.getText().toString());

        // With the server stopped, the next load fails, and a freshly built home activity shows
        // the error message instead.
        StubServer.stop();
        homeTab(nextWednesdayAt(19));
        assertEquals(home.getString(R.string.recommendations_error), ((TextView) home.findViewById(R.id.recommendations_message)).getText().toString());
    }
}
