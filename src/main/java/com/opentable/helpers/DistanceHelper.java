package com.opentable.helpers;

import java.util.Locale;

/**
 * Distances in the unit of the device's country: miles in the US, Great Britain, Liberia and
 * Myanmar, kilometres elsewhere.
 */
public final class DistanceHelper {

	private static final float KM_PER_MILE = 1.609344f;
	private static final float[] MILE_FILTERS = { 0.5f, 1f, 5f, 10f };
	private static final float[] KM_FILTERS = { 1f, 2f, 5f, 15f };

	private final boolean miles;

	private DistanceHelper(boolean miles) {
		this.miles = miles;
	}

	public static DistanceHelper create() {
		String country = Locale.getDefault().getCountry();
		return new DistanceHelper("US".equals(country) || "GB".equals(country) || "LR".equals(country) || "MM".equals(country));
	}

	public String abbrev() {
		return miles ? "mi" : "km";
	}

	/** The distance cutoffs offered, in this unit. */
	public float[] getDistanceFilters() {
		return miles ? MILE_FILTERS : KM_FILTERS;
	}

	/** A distance in this unit, in miles (the unit of the search request). */
	public float toMiles(float distance) {
		return miles ? distance : distance / KM_PER_MILE;
	}
}
