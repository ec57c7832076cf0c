/*
 * Stand-in for the Google Maps SDK of Google Play services (not on the class path here):  a move
 * of the camera to a target, at a zoom (0 keeps the present one).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
