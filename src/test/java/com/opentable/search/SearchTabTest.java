/*
 * Robolectric tests of the home screen's search tab against the StubServer, all sharing the
 * app-wide GlobalDTPState taken from the app component. setUp posts a San Francisco location and
 * next Wednesday at 19:00 before building the home activity, so each test starts from that search;
 * tearDown stops the server and resets the shared state. The static helpers await, nextWednesdayAt
 * and texts are also used by other test classes. The tests follow a category to its results, pick
 * a party size in the sheet, pick a place and a term in the autocomplete activity and hand its
 * result back by hand, and move the search to another time zone.
 */
package com.opentable.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.opentable.R;
import com.opentable.activities.search.AutocompleteActivity;
import com.opentable.activities.search.SearchResultsFragment;
import com.opentable.bottomnavigationhome.BottomNavigationHomeActivity;
import com.opentable.bottomsheetdtp.BottomSheetDTPFragment;
import com.opentable.di.AppComponentHolder;
import com.opentable.global.GlobalDTPState;
import com.opentable.models.LocationType;
import com.opentable.models.ParcelableBaseLocation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The search tab of the home screen against the server stand-in: categories, date/time/party,
 * location, and a category's results.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTabTest {
    /**
     * Held by the app component, so it outlives the activity; it is reset in tearDown.
     */
    private GlobalDTPState state;
    private BottomNavigationHomeActivity home;

    @Before
    public void setUp() {
        StubServer.start(RuntimeEnvironment.getApplication());
        state = AppComponentHolder.appComponent.globalState();
        state.postNewLocation(new ParcelableBaseLocation(37.7749, -122.4194, "San Francisco", LocationType.MANUAL));
        // Posted before the activity is built, so the screen first shows this place and time.
        state.postNewDateTime(nextWednesdayAt(19), true);
        home = Robolectric.buildActivity(BottomNavigationHomeActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        StubServer.stop();
        // Without the reset, the posted location and time would stay in the shared state for the
        // next test.
        state.resetGlobalState();
    }

    /** Lets answers of the server reach the main thread until the condition holds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times, idling the main looper and then sleeping 10 ms, which is about
        // five seconds of sleep plus idle time; the sleep gives background threads time to post
        // their answers.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Asserting after the loop fails the test if the condition never held in time.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Always returns a day after today: starting one day ahead means a Wednesday today gives next
     * week's. On a Tuesday it adds 1 day; on a Wednesday it adds 1 and then 6 more, 7 in all.
     */
    public static java.util.Date nextWednesdayAt(int hour) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_YEAR, 1);
        while (time.get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY) {
            time.add(Calendar.DAY_OF_YEAR, 1);
        }
        // The minute and smaller fields are cleared, so the time falls exactly on the hour in the
        // default time zone.
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time.getTime();
    }

    /**
     * Collects texts depth first in child order, including those of hidden views; a view that is
     * neither a TextView nor a ViewGroup adds nothing.
     */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Returns null until the list exists. A RecyclerView creates child views only during layout,
     * so an exact 720 by 4000 measure and layout lets it bind enough rows for texts to read.
     */
    private RecyclerView categories() {
        RecyclerView list = home.findViewById(R.id.search_categories_rv);
        if (list != null) {
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 4000);
        }
        return list;
    }

    /**
     * The fragment now in the home screen's container; it changes as the tab navigates.
     */
    private Fragment current() {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void categoryOpensItsRestaurantsWithAFreeSlot() throws InterruptedException {
        // categories() is called afresh in each check, so each poll lays the list out again.
        await(() -> categories() != null && texts(categories()).contains("Italian"));
        assertTrue(texts(categories()).contains("Neighborhoods"));

        RecyclerView list = categories();
        // Each child is cast to TextView; the one reading Italian is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            if ("Italian".equals(((TextView) list.getChildAt(i)).getText().toString())) {
                list.getChildAt(i).performClick();
            }
        }
        await(() -> current() instanceof SearchResultsFragment
                && ((SearchResultsFragment) current()).getAdapter().getCount() > 0);
        SearchResultsFragment results = (SearchResultsFragment) current();
        // One restaurant matches this category in the StubServer data.
        assertEquals(1, results.getAdapter().getCount());
        ListView rows = results.requireView().findViewById(android.R.id.list);
        // measure(0, 0) passes UNSPECIFIED specs; the layout then gives the list a 720 by 2000
        // area so that it creates rows to read.
        rows.measure(0, 0);
        rows.layout(0, 0, 720, 2000);
        assertTrue(texts(rows).contains("Trattoria Lanterna"));
        // A slot text begins at 6:00 PM and contains 8:00 PM; the whole text list is the failure
        // message.
        assertTrue(texts(rows).toString(), texts(rows).stream().anyMatch(t -> t.startsWith("6:00 PM") && t.contains("8:00 PM")));
        assertEquals("Italian", ((TextView) results.requireView().findViewById(R.id.search_results_title)).getText());
    }

    @Test
    public void dateTimeAndPartyPickedInTheSheetBecomeTheSearch() throws InterruptedException {
        await(() -> categories() != null);
        // The click shows the sheet as a child dialog of the current fragment, found by its tag
        // once it is attached.
        home.findViewById(R.id.search_dtp).performClick();
        // Captured once, so the await lambda can use it as an effectively final value and checks
        // the same fragment each time.
        Fragment start = current();
        await(() -> start.getChildFragmentManager().findFragmentByTag("universalDtpDialog") != null);
        BottomSheetDTPFragment sheet = (BottomSheetDTPFragment) start.getChildFragmentManager().findFragmentByTag("universalDtpDialog");
        View content = sheet.requireView();
        ((NumberPicker) content.findViewById(R.id.dtp_party)).setValue(4);
        ((Button) content.findViewById(R.id.dtp_done)).performClick();
        // Idling delivers the posted state update before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4, state.getCurrentStateValue().getCovers());
        // The time in the shared state equals the time the sheet had selected.
        assertEquals(sheet.selectedDateTime(), state.getCurrentStateValue().getSearchTime());
        assertTrue(((TextView) home.findViewById(R.id.search_dtp)).getText().toString().startsWith("4 • "));
    }

    @Test
    public void locationPickedInAutocompleteBecomesTheSearchPlace() throws InterruptedException {
        home.findViewById(R.id.search_location).performClick();
        // The click starts the autocomplete activity for a result; Robolectric does not run it, so
        // the test builds it from the started intent.
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
        ActivityController<AutocompleteActivity> picker = Robolectric.buildActivity(AutocompleteActivity.class, started).setup();
        ((EditText) picker.get().findViewById(R.id.autocomplete_input)).setText("Mission");
        ListView rows = picker.get().findViewById(R.id.autocomplete_list);
        await(() -> rows.getAdapter().getCount() > 1);
        // The place is the second item, and that item is the one clicked.
        assertEquals("Mission District", rows.getAdapter().getItem(1));
        shadowOf(rows).performItemClick(1);

        Intent result = shadowOf(picker.get()).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker.get()).getResultCode());
        // Robolectric does not return the picker's result to the home screen, so it is handed to
        // the current fragment under the location request code.
        current().onActivityResult(SearchStartFragment.REQUEST_NEW_LOCATION, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Mission District", state.getCurrentStateValue().getLocation().getDescription());
        assertEquals("Mission District", ((TextView) home.findViewById(R.id.search_location)).getText().toString());
    }

    @Test
    public void termTypedInAutocompleteOpensItsResults() throws InterruptedException {
        home.findViewById(R.id.search_header_container).performClick();
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
        ActivityController<AutocompleteActivity> picker = Robolectric.buildActivity(AutocompleteActivity.class, started).setup();
        ((EditText) picker.get().findViewById(R.id.autocomplete_input)).setText("sushi");
        ListView rows = picker.get().findViewById(R.id.autocomplete_list);
        await(() -> rows.getAdapter().getCount() > 1);
        assertEquals("Kumo Sushi Bar", rows.getAdapter().getItem(1));
        // Item 0 is clicked, not the restaurant row; the results then carry the typed term as
        // their title.
        shadowOf(rows).performItemClick(0);

        current().onActivityResult(SearchStartFragment.REQUEST_NEW_SEARCH, Activity.RESULT_OK, shadowOf(picker.get()).getResultIntent());
        await(() -> current() instanceof SearchResultsFragment
                && ((SearchResultsFragment) current()).getAdapter().getCount() > 0);
        SearchResultsFragment results = (SearchResultsFragment) current();
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("sushi", ((TextView) results.requireView().findViewById(R.id.search_results_title)).getText());
    }

    @Test
    public void aPlaceInAnotherTimeZoneKeepsTheClockTime() throws InterruptedException {
        await(() -> categories() != null);
        // The start fragment's presenter holds the query whose time is moved.
        SearchStartPresenter presenter = ((SearchStartFragment) current()).getPresenter();
        java.util.Date before = presenter.getQuery().getDateTime();
        presenter.adjustTimeForLocation(new ParcelableBaseLocation(48.8566, 2.3522, "Paris", LocationType.MANUAL));

        // Reading the old instant at GMT-8 and the new one at GMT must give the same hour. For
        // example, if before is 03:00 GMT (19:00 at GMT-8), the new instant is 8 hours earlier at
        // 19:00 GMT, and both read hour 19.
        Calendar was = Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT-08:00"));
        was.setTime(before);
        Calendar now = Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT"));
        now.setTime(presenter.getQuery().getDateTime());
        assertEquals(was.get(Calendar.HOUR_OF_DAY), now.get(Calendar.HOUR_OF_DAY));
        // Eight hours in milliseconds: 8 × 3,600,000 = 28,800,000.
        assertEquals(8 * 3600_000L, before.getTime() - presenter.getQuery().getDateTime().getTime());
        assertEquals("Paris", presenter.getQuery().getSearchLocation().getDescription());
    }
}
