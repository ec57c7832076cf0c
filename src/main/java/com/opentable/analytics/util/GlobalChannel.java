/*
 * Lower-case channel names shared by the analytics adapters; UNKNOWN is the reserved value the
 * recents adapter puts in both section props.
 */
package com.opentable.analytics.util;

public class GlobalChannel {
    public static final String USER_PROFILE_CHANNEL = "myprofile";
    public static final String CURRENT_LOCATION_CHANNEL = "currentlocation";
    public static final String SELECT_LOCATION_CHANNEL = "selectlocation";
    public static final String SINGLE_RESTAURANT_CHANNEL = "singlerestaurant";
    public static final String NAME_SEARCH_CHANNEL = "searchbyname";
    public static final String UNKNOWN = "unspecified";
}
