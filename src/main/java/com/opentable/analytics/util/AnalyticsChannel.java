package com.opentable.analytics.util;

import com.opentable.activities.search.SearchResults;

/**
 * The channel (site section) that the user is in, set by the screen that opens it and reported by
 * the Omniture adapters until another one is set.
 */
public final class AnalyticsChannel {
    private static String globalChannel = GlobalChannel.UNKNOWN;

    private AnalyticsChannel() {
    }

    public static synchronized String getGlobalChannel() {
        return globalChannel;
    }

    public static synchronized void setGlobalChannel(String channel) {
        globalChannel = channel == null ? GlobalChannel.UNKNOWN : channel;
    }

    /** The channel of a search by where it looks: around the device's location, or a chosen place. */
    public static void setGlobalChannel(SearchResults.LocationMode mode) {
        setGlobalChannel(mode == SearchResults.LocationMode.CURRENT_LOCATION
                ? GlobalChannel.CURRENT_LOCATION_CHANNEL : GlobalChannel.SELECT_LOCATION_CHANNEL);
    }
}
