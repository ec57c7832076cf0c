/*
 * Stand-in for the Google Maps SDK of Google Play services (not on the class path here):  told
 * when the map fragment's map is ready.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
