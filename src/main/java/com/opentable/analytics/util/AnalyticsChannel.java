package com.opentable.analytics.util;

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
}
