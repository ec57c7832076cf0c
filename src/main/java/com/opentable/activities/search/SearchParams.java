package com.opentable.activities.search;

import android.location.Location;

import java.util.Date;

/**
 * What a search on the results screen was made with: its place (a chosen one or the device's),
 * its date and time, and its party size.
 */
public class SearchParams {
    private Location location;
    private int partySize;
    private Date searchTime;

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public int getPartySize() {
        return partySize;
    }

    public void setPartySize(int partySize) {
        this.partySize = partySize;
    }

    public Date getSearchTime() {
        return searchTime;
    }

    public void setSearchTime(Date searchTime) {
        this.searchTime = searchTime;
    }
}
