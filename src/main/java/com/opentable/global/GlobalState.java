package com.opentable.global;

import com.opentable.models.ParcelableBaseLocation;

import java.util.Date;
import java.util.Objects;

/**
 * One value of the app-wide date, time, party and location that searches start from. Immutable:
 * GlobalDTPState emits a new one on each change.
 */
public class GlobalState {
    private final Date searchTime;
    private final int covers;
    private final ParcelableBaseLocation location;
    private final boolean userSetTime;
    private final boolean timeAdjustedForLocation;

    public GlobalState(Date searchTime, int covers, ParcelableBaseLocation location, boolean userSetTime,
                       boolean timeAdjustedForLocation) {
        this.searchTime = searchTime;
        this.covers = covers;
        this.location = location;
        this.userSetTime = userSetTime;
        this.timeAdjustedForLocation = timeAdjustedForLocation;
    }

    public Date getSearchTime() {
        return searchTime;
    }

    public int getCovers() {
        return covers;
    }

    /**
     * @return the chosen location, or null for the device's current location
     */
    public ParcelableBaseLocation getLocation() {
        return location;
    }

    public boolean isUserSetTime() {
        return userSetTime;
    }

    /**
     * @return true once, after a new location moved the search time into its time zone
     */
    public boolean getTimeAdjustedForLocation() {
        return timeAdjustedForLocation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GlobalState)) return false;
        GlobalState that = (GlobalState) o;
        return covers == that.covers && userSetTime == that.userSetTime
                && timeAdjustedForLocation == that.timeAdjustedForLocation
                && Objects.equals(searchTime, that.searchTime) && Objects.equals(location, that.location);
    }

    @Override
    public int hashCode() {
        return Objects.hash(searchTime, covers, location, userSetTime, timeAdjustedForLocation);
    }
}
