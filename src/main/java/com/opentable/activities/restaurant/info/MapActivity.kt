/*
 * Shows a restaurant on a Google map, set up by intent extras. The companion builds the launch
 * intent: `start` puts the restaurant in, and `startStreetView` also adds the street-view flag.
 * `onCreate` stores both extras in fields, wires the title, the street-view note and the
 * directions button, and then asks for the map. `onMapReady` runs later, once the map has loaded,
 * and reads those same fields to place the marker and choose the zoom.
 */
package com.opentable.activities.restaurant.info

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.opentable.R
import com.opentable.activities.BaseActivity
import com.opentable.models.Restaurant

/**
 * The restaurant on a full-screen map, with its name and address on the marker and directions to
 * it; in street view mode the map is centred close on the entrance. Closing street view answers
 * RESULT_OK, so the profile can ask whether the view helped.
 */
class MapActivity : BaseActivity(), OnMapReadyCallback {

    /**
     * This is null when the extra is absent. Every use is null-guarded, so the title is then
     * empty, the directions button does nothing and no marker appears.
     */
    private var restaurant: Restaurant? = null
    private var streetView = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map)
        restaurant = intent.getParcelableExtra(EXTRA_RESTAURANT)
        // This must be read before `getMapAsync`, because `onMapReady` chooses the zoom from it.
        streetView = intent.getBooleanExtra(EXTRA_STREET_VIEW, false)
        title = restaurant?.name
        findViewById<View>(R.id.map_street_view_note).visibility = if (streetView) View.VISIBLE else View.GONE
        findViewById<View>(R.id.map_directions).setOnClickListener {
            restaurant?.let { startActivity(it.directionsIntent) }
        }
        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)
        if (streetView) {
            // The result is set at creation, so any way of leaving street view returns RESULT_OK.
            // The plain map keeps the Activity default, RESULT_CANCELED.
            setResult(Activity.RESULT_OK)
        }
    }

    override fun onMapReady(map: GoogleMap) {
        // Without valid coordinates the map keeps its default camera and shows no marker.
        val restaurant = restaurant?.takeIf { it.hasValidGeoCoordinates() } ?: return
        val position = LatLng(restaurant.latitude, restaurant.longitude)
        map.addMarker(MarkerOptions().position(position).title(restaurant.name).snippet(restaurant.address))
        // Each zoom step doubles the scale, so 19 shows the entrance 16 times closer than the city
        // view at 15.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, if (streetView) STREET_ZOOM else CITY_ZOOM))
    }

    companion object {
        private const val EXTRA_RESTAURANT = "restaurant"
        private const val EXTRA_STREET_VIEW = "streetView"
        private const val CITY_ZOOM = 15f
        private const val STREET_ZOOM = 19f

        /**
         * These builders only return the Intent, and the caller launches it.
         */
        @JvmStatic
        fun start(context: Context?, restaurant: Restaurant?): Intent =
            Intent(context, MapActivity::class.java).putExtra(EXTRA_RESTAURANT, restaurant)

        @JvmStatic
        fun startStreetView(context: Context?, restaurant: Restaurant?): Intent =
            start(context, restaurant).putExtra(EXTRA_STREET_VIEW, true)
    }
}
