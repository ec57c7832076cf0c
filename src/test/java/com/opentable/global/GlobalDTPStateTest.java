/*
 * Robolectric tests of the shared date, time and party search state. They cover its default value,
 * its observable stream, time adjustment when the location moves to another zone, and its cache. A
 * final test checks the application's static party size and incented-search session rules. setUp
 * pins the default zone to GMT-05:00 and tearDown restores it, so at() and the expected instants
 * stay stable; each test gets a new GlobalDTPState.
 */
package com.opentable.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.opentable.OpenTableApplication;
import com.opentable.models.LocationType;
import com.opentable.models.ManualLocation;
import com.opentable.models.ParcelableBaseLocation;
import com.opentable.utils.timezone.TimeZoneManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import io.reactivex.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class GlobalDTPStateTest {
    private TimeZone savedZone;
    private GlobalDTPState dtp;

    @Before
    public void setUp() {
        savedZone = TimeZone.getDefault();
        // A fixed offset with no daylight saving, so a move to GMT is always exactly five hours.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
        dtp = new GlobalDTPState(TimeZoneManager.get());
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    private static Date at(TimeZone zone, int hour) {
        Calendar c = Calendar.getInstance(zone);
        // clear() zeroes the seconds and milliseconds, so dates built here compare exactly.
        c.clear();
        c.set(2030, Calendar.JUNE, 1, hour, 0);
        return c.getTime();
    }

    @Test
    public void startsAtNextHalfHourForTwoAndEmitsEachChange() {
        GlobalState first = dtp.getCurrentStateValue();
        assertEquals(2, first.getCovers());
        assertNull(first.getLocation());
        assertFalse(first.isUserSetTime());
        long ahead = first.getSearchTime().getTime() - System.currentTimeMillis();
        // The initial search time is strictly after now and no more than 30 minutes ahead.
        assertTrue(ahead > 0 && ahead <= 30 * 60 * 1000);
        // It also falls on a half-hour boundary of epoch milliseconds; for example, a now of 18:10
        // gives 18:30. Whole-hour offsets keep that boundary aligned with local time.
        assertEquals(0, first.getSearchTime().getTime() % (30 * 60 * 1000));

        // The observer gets the current state first, then one value for each post, so three values
        // are expected in all.
        TestObserver<GlobalState> observer = dtp.getState().test();
        Date seven = at(TimeZone.getDefault(), 19);
        dtp.postNewDateTime(seven, true);
        dtp.postNewCovers(4);
        List<GlobalState> states = observer.values();
        assertEquals(3, states.size());
        assertSame(first, states.get(0));
        // The last state holds the chosen time, 4 covers, no location, a user-set time and no zone
        // adjustment.
        assertEquals(new GlobalState(seven, 4, null, true, false), states.get(2));
        assertTrue(dtp.isGlobalTimeSetByUser());

        // A reset brings covers back to 2 and clears the user-set flag.
        dtp.resetGlobalState();
        assertEquals(2, dtp.getCurrentStateValue().getCovers());
        assertFalse(dtp.isGlobalTimeSetByUser());
    }

    @Test
    public void chosenPlaceInAnotherZoneKeepsTheClockTimeAndTellsItOnce() {
        dtp.postNewDateTime(at(TimeZone.getDefault(), 19), true);
        ManualLocation london = new ManualLocation(51.5, -0.1, "London");
        dtp.postNewLocation(london, "autocomplete");

        GlobalState moved = dtp.getCurrentStateValue();
        // The clock time stays 19:00 but is read in GMT, so the instant moves five hours earlier
        // than 19:00 at GMT-05:00.
        assertEquals(at(TimeZone.getTimeZone("GMT"), 19), moved.getSearchTime());
        assertTrue(moved.getTimeAdjustedForLocation());
        assertSame(london, moved.getLocation());

        // Clearing the event drops only the flag; the adjusted time stays.
        dtp.clearTimeAdjustmentEvent();
        assertFalse(dtp.getCurrentStateValue().getTimeAdjustedForLocation());
        assertEquals(moved.getSearchTime(), dtp.getCurrentStateValue().getSearchTime());

        // The device's own location keeps the time; so does a place in the same zone.
        dtp.postNewLocation(null);
        assertEquals(moved.getSearchTime(), dtp.getCurrentStateValue().getSearchTime());
        // A location of type CURRENT does not trigger an adjustment.
        dtp.postNewLocation(new ParcelableBaseLocation(40.7, -74.0, "Here", LocationType.CURRENT));
        assertFalse(dtp.getCurrentStateValue().getTimeAdjustedForLocation());
        // Longitude -75.0 lies in the same zone as the default, so nothing is adjusted.
        dtp.postNewLocation(new ManualLocation(40.7, -75.0, "Nearby"));
        assertFalse(dtp.getCurrentStateValue().getTimeAdjustedForLocation());
    }

    @Test
    public void cachedStateIsKeptUntilPurged() {
        GlobalState before = dtp.getCurrentStateValue();
        // The cache holds a snapshot; later posts do not replace it.
        dtp.cacheCurrentState();
        dtp.postNewCovers(6);
        assertSame(before, dtp.getCachedState());
        dtp.purgeCachedState();
        assertNull(dtp.getCachedState());
    }

    @Test
    public void restaurantPickedByNameGetsNoIncentedSlotsUntilTheNextSearch() {
        OpenTableApplication.setGlobalPartySize(3);
        assertEquals(3, OpenTableApplication.getGlobalPartySize());

        // Once session 42 is recorded, incented search is blocked for that id only; a multi-search
        // event lifts the block.
        OpenTableApplication.updateSession(42);
        assertFalse(OpenTableApplication.allowIncentedSearch(42));
        assertTrue(OpenTableApplication.allowIncentedSearch(7));
        OpenTableApplication.trackSessionMultiSearch();
        assertTrue(OpenTableApplication.allowIncentedSearch(42));
    }
}
