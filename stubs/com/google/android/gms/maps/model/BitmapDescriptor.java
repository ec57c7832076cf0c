/*
 * Stand-in for the Google Maps SDK of Google Play services (not on the class path here):  a
 * marker's image, named by its drawable resource.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
