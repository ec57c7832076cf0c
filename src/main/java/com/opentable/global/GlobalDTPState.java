package com.opentable.global;

import com.opentable.models.LocationType;
import com.opentable.models.ParcelableBaseLocation;
import com.opentable.utils.timezone.TimeZoneManager;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * The app-wide date, time, party size and location (DTP) that every search screen starts from.
 * Each change emits a new GlobalState to the subscribers of {@link #getState()};
 * a new subscriber gets the present state at once.
 */
public class GlobalDTPState {
    public static final int DEFAULT_COVERS = 2;
    private static final int SLOT_MINUTES = 30;

    private final TimeZoneManager timeZoneManager;
    private final BehaviorSubject<GlobalState> state;
    private GlobalState cachedState;
    private int incentedSearchRestaurantId;

    public GlobalDTPState(TimeZoneManager timeZoneManager) {
        this.timeZoneManager = timeZoneManager;
        this.state = BehaviorSubject.createDefault(defaultState());
    }

    public Observable<GlobalState> getState() {
        return state;
    }

    public GlobalState getCurrentStateValue() {
        return state.getValue();
    }

    public boolean isGlobalTimeSetByUser() {
        return getCurrentStateValue().isUserSetTime();
    }

    public void postNewDateTime(Date searchTime, boolean userSetTime) {
        GlobalState current = getCurrentStateValue();
        post(new GlobalState(searchTime, current.getCovers(), current.getLocation(), userSetTime, false));
    }

    public void postNewCovers(int covers) {
        GlobalState current = getCurrentStateValue();
        post(new GlobalState(current.getSearchTime(), covers, current.getLocation(), current.isUserSetTime(), false));
    }

    public void postNewLocation(ParcelableBaseLocation location) {
        postNewLocation(location, null);
    }

    /**
     * Sets the search location (null: the device's current location). When the new location is a
     * chosen place in another time zone than the previous one, the search time keeps its date and
     * clock time in the new zone, and the new state tells that the time was adjusted.
     *
     * @param source where the location was picked (e.g. "autocomplete"), for the record only
     */
    public void postNewLocation(ParcelableBaseLocation location, String source) {
        GlobalState current = getCurrentStateValue();
        Date searchTime = current.getSearchTime();
        boolean adjusted = false;
        if (location != null && location.getLocationType() != LocationType.CURRENT
                && location.getLocationType() != LocationType.UNKNOWN) {
            TimeZone from = zoneOf(current.getLocation());
            TimeZone to = zoneOf(location);
            Date moved = timeZoneManager.moveToTimeZone(searchTime, from, to);
            adjusted = !moved.equals(searchTime);
            searchTime = moved;
        }
        post(new GlobalState(searchTime, current.getCovers(), location, current.isUserSetTime(), adjusted));
    }

    /**
     * The time adjustment is told once: this re-emits the state without it.
     */
    public void clearTimeAdjustmentEvent() {
        GlobalState current = getCurrentStateValue();
        if (current.getTimeAdjustedForLocation()) {
            post(new GlobalState(current.getSearchTime(), current.getCovers(), current.getLocation(),
                    current.isUserSetTime(), false));
        }
    }

    /**
     * Back to the next half-hour slot, two covers and the current location.
     */
    public void resetGlobalState() {
        post(defaultState());
    }

    /**
     * Keeps the present state so that it can be offered back after a screen changed it.
     */
    public void cacheCurrentState() {
        cachedState = getCurrentStateValue();
    }

    /** Where the diner is, as last fixed; null when the search is about another place. */
    public ParcelableBaseLocation getCachedCurrentLocation() {
        ParcelableBaseLocation location = getCurrentStateValue().getLocation();
        return location != null && location.getLocationType() == LocationType.CURRENT ? location : null;
    }

    public GlobalState getCachedState() {
        return cachedState;
    }

    public void purgeCachedState() {
        cachedState = null;
    }

    /**
     * A restaurant opened straight from a search by its name: offers that a search would have
     * brought (incented slots) are not shown for it until the next multi-restaurant search.
     */
    public void updateIncentedSearchSession(int restaurantId) {
        incentedSearchRestaurantId = restaurantId;
    }

    public void trackMultiSearch() {
        incentedSearchRestaurantId = 0;
    }

    public boolean allowIncentedSearch(int restaurantId) {
        return restaurantId != incentedSearchRestaurantId;
    }

    private void post(GlobalState newState) {
        state.onNext(newState);
    }

    private TimeZone zoneOf(ParcelableBaseLocation location) {
        if (location == null || location.getLocationType() == LocationType.CURRENT
                || location.getLocationType() == LocationType.UNKNOWN) {
            return timeZoneManager.getDefault();
        }
        return timeZoneManager.getTimeZone(location.getLatitude(), location.getLongitude());
    }

    private static GlobalState defaultState() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        int minute = calendar.get(Calendar.MINUTE);
        calendar.add(Calendar.MINUTE, SLOT_MINUTES - minute % SLOT_MINUTES);
        return new GlobalState(calendar.getTime(), DEFAULT_COVERS, null, false, false);
    }
}
