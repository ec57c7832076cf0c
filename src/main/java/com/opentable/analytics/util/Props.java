package com.opentable.analytics.util;

public final class Props {

	public static final int SECTION  = 1;

	public static final int SUB_SECTION  = 2;

	/**
	 * 
	 * Set to version number.
	 */
	public static final int APP_VERSION   = 4;

	/**
	 * 
	 * Login State (CAS)
	 */
	public static final int LOGIN_STATE  = 7;

	/**
	 * 
	 * Name of restaurant.
	 */
	public static final int RESTAURANT_NAME_DUP  = 26;

	/**
	 * 
	 * Date and time injected into App: today/tomorrow
	 */
	public static final int CURRENT_DATE  = 25;

	/**
	 * 
	 * number of people requested for booking
	 */
	public static final int PARTY_SIZE  = 27;

	/**
	 * 
	 * time requested for booking, for example 7:00pm
	 */
	public static final int SEARCH_TIME  = 28;

	/**
	 * 
	 * week day user provides, for example 2012-12-26 evaluates Friday
	 */
	public static final int SEARCH_DAY  = 29;

	/**
	 * 
	 * Number of results returned
	 */
	public static final int NUMBER_OF_SEARCH_RESULTS  = 30;


	public static final int RESTAURANT_NAME  = 32;

	/**
	 * 
	 * full state name. String 
	 */
	public static final int STATE_NAME  = 34;

	/**
	 * visitor origination
	 */
	public static final int FUNNEL_TRAFFIC  = 35;

	/**
	 * user geographic location Pop value
	 */
	public static final int REGION  = 22;

	/**
	 * 
	 * List of unique events placed into single variable
	 */
	public static final int DISTINCT_PAGE  = 38;

	/**
	 * 
	 * flowers impression partner names
	 */
	public static final int FLOWERS_IMPRESSIONS  = 47;


	/**
	 *  limo impression partner names
	 */
	public static final int LIMO_IMPRESSIONS  = 39;


}
