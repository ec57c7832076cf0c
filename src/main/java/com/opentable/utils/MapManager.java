package com.opentable.utils;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.opentable.R;
import com.opentable.models.Restaurant;

/*
 * MapManager sets up the static restaurant map on the restaurant profile and
 * opens the restaurant's map intent when the map or marker is clicked.
 */
public class MapManager implements GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener {

	private SupportMapFragment mapFragment;
	private GoogleMap googleMap;
	private FragmentActivity parentActivity;
	private Restaurant restaurant;

	public MapManager(FragmentActivity parentActivity) {
		super();
		this.parentActivity = parentActivity;
	}

	/*
	 * Some devices do not support Google Maps. If no map is available,
	 * the map fragment is hidden.
	 */
	public void initMap() {
		// The activity layout must contain rest_profile_map, or getMap is called on null.
		mapFragment = (SupportMapFragment)parentActivity.getSupportFragmentManager()
						.findFragmentById(R.id.rest_profile_map);
		// getMap returns null when the device cannot show a map, for example when Google Play
		// services is unavailable.
		googleMap = mapFragment.getMap();
		if (googleMap != null) {
			googleMap.setMyLocationEnabled(false);
			googleMap.setOnMapClickListener(this);
    		googleMap.setOnMarkerClickListener(this);
    		disableSettings();
		} else {
			hideMap();
		}
	}

	/*
	 * Puts the restaurant marker on the map using the provided coordinates and centers
	 * the map on it. Hides the map if the restaurant does not have valid coordinates
	 * or there is no map.
	 */
	public void setRestaurantOnMap(Restaurant restaurant) {
		// Stored before the check because the click handlers read this field. This method must
		// therefore be called before the first click.
		this.restaurant = restaurant;
		
		// googleMap is null unless initMap found a map. initMap must run first in any case,
		// because hideMap uses the fragment it sets.
		if (this.isValidLatitude(this.restaurant.getLatitude()) && this.isValidLongitude(this.restaurant.getLongitude()) && googleMap != null) {
			LatLng restCoords = new LatLng(this.restaurant.getLatitude(), this.restaurant.getLongitude());

			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(restCoords);
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker));

			googleMap.addMarker(markerOptions);
			googleMap.moveCamera(CameraUpdateFactory.newLatLng(restCoords));

		} else {
			hideMap();
		}
	}

	/*
	 * hides the map fragment
	 */
	private void hideMap() {
		FragmentManager fm = parentActivity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.hide(mapFragment);
		// A FragmentTransaction commit throws if it happens after the activity has saved its
		// state.
		ft.commit();
	}

	@Override
	public void onMapClick(LatLng latLng) {
		parentActivity.startActivity(this.restaurant.getMapIntent());
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		parentActivity.startActivity(this.restaurant.getMapIntent());
		// Returning true consumes the click, so the map's default marker behaviour does not run.
		return true;
	}

	/*
	 * turns off the map's controls and gestures
	 */
	private void disableSettings() {
		UiSettings mUiSettings = googleMap.getUiSettings();
		mUiSettings.setZoomControlsEnabled(false);
		mUiSettings.setCompassEnabled(false);
		mUiSettings.setMyLocationButtonEnabled(false);
		mUiSettings.setScrollGesturesEnabled(false);
		mUiSettings.setTiltGesturesEnabled(false);
		mUiSettings.setRotateGesturesEnabled(false);
	}

	/**
	 * Both bounds are inclusive, and 90 is accepted.
	 */
	private boolean isValidLatitude(double lat) {
		return lat >= -90 && lat <= 90;
	}

	private boolean isValidLongitude(double lon) {
		return lon >= -180 && lon <= 180;
	}
}
