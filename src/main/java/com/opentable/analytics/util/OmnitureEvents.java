/*
 * Maps readable names to the "eventN" identifiers passed to the analytics service's setEvent. The
 * values are not in numeric order, but no two constants share one, so check the full list before
 * adding a new identifier.
 */
package com.opentable.analytics.util;

public class OmnitureEvents {
    public static final String INTERNAL_SEARCHES = "event2";
    public static final String INTERNAL_SEARCHES_NON_SERIALIZED = "event23";
    public static final String HOME = "event3";
    public static final String LOGIN = "event5";
    public static final String JUST_IN_TIME_REG_PAGE = "event6";
    public static final String REST_PROFILE = "event7";
    public static final String RESERVATION_DETAILS_VISIT = "event8";
    public static final String NEW_RESERVATION = "event9";
    public static final String NEW_RESERVATION_NON_SERIALIZED = "event16";
    public static final String RESERVATION_VIEWED = "event11";
    public static final String NEW_USER = "event18";
    public static final String USER_LOCATION_ENTERED = "event21";
    public static final String MAPS_SEARCH_VIEW = "event20";
    public static final String MODIFY_RESERVATION = "event27";
    public static final String RESERVATION_CANCELED = "event28";
    public static final String REFINE_APPLIED = "event39";
    public static final String USER_BUCKETS = "event45";
    /**
     * The search-by-name adapter sets the success event when a name is entered and the fail event
     * from setSearchByNameFailure.
     */
    public static final String NAME_SEARCH_SUCCESS = "event32";
    public static final String NAME_SEARCH_FAIL = "event33";

}
