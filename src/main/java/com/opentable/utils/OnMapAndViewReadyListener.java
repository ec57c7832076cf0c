/*
 * Hands the fragment's map to the listener only once two things have happened, in either order:
 * getMapAsync has delivered the map, and the map view has a non-zero size. The constructor
 * registers for both at once. Each callback sets its own flag and then tries to fire. A view that
 * already has a size, or no view at all, counts as ready from the start, so then only the map is
 * awaited.
 */
package com.opentable.utils;

import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * Waits until a map fragment's map is ready and its view has been laid out (so the camera can be
 * moved to fit the view), then hands the map to the listener.
 */
public class OnMapAndViewReadyListener implements ViewTreeObserver.OnGlobalLayoutListener, OnMapReadyCallback {

    public interface OnGlobalLayoutAndMapReadyListener {
        void onMapReady(GoogleMap googleMap);
    }

    private final SupportMapFragment mapFragment;
    private final View mapView;
    private final OnGlobalLayoutAndMapReadyListener listener;

    private boolean viewReady;
    private boolean mapReady;
    private GoogleMap map;

    public OnMapAndViewReadyListener(SupportMapFragment mapFragment, OnGlobalLayoutAndMapReadyListener listener) {
        this.mapFragment = mapFragment;
        this.mapView = mapFragment.getView();
        this.listener = listener;
        registerListeners();
    }

    private void registerListeners() {
        if (mapView != null && (mapView.getWidth() == 0 || mapView.getHeight() == 0)) {
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        } else {
            viewReady = true;
        }
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        mapReady = true;
        fireCallbackIfReady();
    }

    @Override
    public void onGlobalLayout() {
        // The listener removes itself first, so later layout passes don't mark readiness or fire
        // the callback again.
        mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        viewReady = true;
        fireCallbackIfReady();
    }

    /**
     * Both callbacks call this after setting their flag, so only the second of the two to arrive
     * passes the check.
     */
    private void fireCallbackIfReady() {
        if (viewReady && mapReady) {
            listener.onMapReady(map);
        }
    }
}
