/*
 * Converts the platform's metre distance between two coordinates into statute miles.
 */
package com.opentable.utils;

import android.location.Location;

/** Distances between two points on the earth. */
public final class GeoDistance {
    private static final double METERS_PER_MILE = 1609.344;

    private GeoDistance() {
    }

    public static double distanceInMiles(double latitude1, double longitude1, double latitude2, double longitude2) {
        float[] meters = new float[1];
        Location.distanceBetween(latitude1, longitude1, latitude2, longitude2, meters);
        // The platform writes metres into the first slot; for example 3218.688 m / 1609.344 gives
        // 2.0 miles.
        return meters[0] / METERS_PER_MILE;
    }
}
