package com.opentable.analytics.util;

public final class Evars {

	/**
	 * 
	 * Set to version number.
	 */
	public static final int APP_VERSION  = 5;

	/**
	 * Visitor type.  (new vs returning)
	 */
	public static final int VISITOR_TYPE  = 12;

	/**
	 * Credit card flag (last 4 digits)
	 */
	public static final int CREDIT_CARD  = 13;

	/**
	 * Date and time injected into App: today/tomorrow
	 */
	public static final int CURRENT_DATE  = 25;

	/**
	 * 
	 * Name of restaurant.
	 */
	public static final int RESTAURANT_NAME  = 26;

	/**
	 * number of people requested for booking
	 */
	public static final int PARTY_SIZE  = 27;

	/**
	 * 
	 *time requested for booking, for example 7:00pm
	 */
	public static final int SEARCH_TIME  = 28;

	/**
	 * 
	 * 
	 *week day user provides, for example 2012-12-26 evaluates Friday
	 */
	public static final int SEARCH_DAY  = 29;

	/**
	 * Number of results returned
	 */
	public static final int NUMBER_OF_SEARCH_RESULTS  = 30;

	public static final int BOOKING_DATE  = 31;

	/**
	 * reservation reference #
	 */
	public static final int REF_ID  = 32;


	/**
	 * Login State (CAS)
	 */
	public static final int LOGIN_STATE  = 34;

	/**
	 * 
	 * User type (new , existing)
	 */
	public static final int USER_TYPE  = 36;

	/**
	 * User geographic location Pop value
	 */
	public static final int POP  = 37;

	/**
	 * 
	 * Restaurant ID number
	 */
	public static final int  RESTAURANT_ID  = 38;

	/**
	 * 
	 * 
	 * metro area	
	 */
	public static final int  METRO_ID  = 39;

	/**
	 * 
	 * this is the page name version of s.pageName
	 */
	public static final int  LANDING_PAGE  = 43;

	/**
	 * force initial view 0 indexed 0 - listview 1 - mapview
	 */
	public static final int SEARCH_TYPE  = 41;

	/**
	 * record the master funnel filter that was used
	 */
	public static final int MASTER_FUNNEL_FILTER  = 45;

	/**
	 * numeric value 0 indexed 0 - listview 1 - mapview
	 */
	public static final int  MAP_SEARCH  = 47;

	/**
	 * true/false
	 */
	public static final int  RADIUS_SUB_METRO  = 48;

	/**
	 * numeric value which has this mapping: -1 - first Screen 0 - create reservation screen 1 - reserved reservation/restaurant details screen 2 - edit reservation 3 - modify reservation 4 - cancel reservation screen 5 - change table 8 - update confirm reservation details screen
	 */
	public static final int  ENTRY_PAGE  = 50;

}
