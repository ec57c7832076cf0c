package com.opentable.analytics.util;

import android.content.Intent;
import android.os.Bundle;

import java.util.Date;

/**
 * Fills analytics supporting data from the extras that started a screen (the search's party size
 * and point, when the starter handed them on) and from the dates of a search.
 */
public final class MapExtrasToSupportingData {
    public static final String EXTRA_PARTY_SIZE = "partySize";
    public static final String EXTRA_LATITUDE = "latitude";
    public static final String EXTRA_LONGITUDE = "longitude";
    public static final String EXTRA_USE_GPS = "useGps";

    private MapExtrasToSupportingData() {
    }

    public static AnalyticsSupportingData getSupportingData(Intent intent) {
        AnalyticsSupportingData data = new AnalyticsSupportingData();
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras != null) {
            Object partySize = extras.get(EXTRA_PARTY_SIZE);
            data.setPartySize(partySize != null ? String.valueOf(partySize) : null);
            Object latitude = extras.get(EXTRA_LATITUDE);
            Object longitude = extras.get(EXTRA_LONGITUDE);
            data.setLatitude(latitude != null ? String.valueOf(latitude) : null);
            data.setLongitude(longitude != null ? String.valueOf(longitude) : null);
            data.setUseGps(extras.getBoolean(EXTRA_USE_GPS, false));
        }
        return data;
    }

    /** The time searched for and the time the search was made. */
    public static void setDates(AnalyticsSupportingData data, Date searchDate, Date currentDate) {
        data.setSearchDate(searchDate);
        data.setCurrentDate(currentDate);
    }
}
