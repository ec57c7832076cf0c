/*
 * Channel label strings kept as public constants, lower-case with spaces; the class has no state
 * or methods.
 */
package com.opentable.analytics.adapters.mixpanel;

public class MixPanelChannels {
    public static final String NAME = "name";
    public static final String REGULAR_SEARCH = "regular search";
    public static final String CURRENT_LOCATION = "current location";
    public static final String USER_PROFILE = "user profile";
    public static final String SINGLE = "single";
}
