/*
 * Stand-in for the Google Maps SDK of Google Play services (not on the class path here):  a
 * marker on the map, kept with its options.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }
}
