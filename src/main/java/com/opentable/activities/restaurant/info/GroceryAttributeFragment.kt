/*
 * Shows a restaurant's location and details in a fragment: a Google map with one pin, a Street
 * View entry, the address and neighborhood, and rows for safety features, description, phone,
 * hours and website. onCreateView inflates the layout, finds the child map fragment and requests
 * the map. onMapReady then configures the map, enables the Street View controls and places the pin
 * if a restaurant is already set. setRestaurant may arrive before or after the map, so both paths
 * call setRestaurantOnMap, and the attribute rows are rebuilt on each setRestaurant call. When
 * Play Services are unavailable, an error dialog replaces the map, and onResume retries.
 */
package com.opentable.activities.restaurant.info

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Context
import android.content.Intent
import android.app.Dialog
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.View.OnLongClickListener
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.UiSettings
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.opentable.OpenTableApplication
import com.opentable.R
import com.opentable.analytics.adapters.RestaurantOpenTableAnalyticsAdapter
import com.opentable.helpers.AddressFormatter
import com.opentable.helpers.GooglePlayServicesHelper
import com.opentable.helpers.ResourceHelper
import com.opentable.models.Restaurant
import com.opentable.permissions.RuntimePermissionsManager
import com.opentable.utils.Utils
import com.opentable.utils.launchBrowserUrl

class GroceryAttributeFragment : Fragment(), OnMapReadyCallback {

    /**
     * Kept from onCreateView so setMoreInfo can inflate attribute rows later.
     */
    private var inflater: LayoutInflater? = null
    private var content: View? = null
    /**
     * Null when the layout has no restaurant_map fragment; together with map it decides
     * mapsAvailable.
     */
    private var mapFragment: SupportMapFragment? = null
    private var restaurant: Restaurant? = null

    /**
     * Non-null only while a Play Services error dialog is held; exitGmsDialog dismisses and clears
     * it.
     */
    private var gmsDialog: Dialog? = null

    private var addressAttribute: TextView? = null
    private var neighborhoodAttribute: TextView? = null
    private var map: GoogleMap? = null
    /**
     * The last pin added; its presence tells setRestaurantOnMap to clear the map before adding
     * another.
     */
    private var marker: Marker? = null

    /**
     * Optional; when null, phone and website taps still work but report nothing.
     */
    private var analytics: RestaurantOpenTableAnalyticsAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated with attachToRoot false, so content is the layout root itself,
        // and views are found beneath it.
        content = inflater.inflate(R.layout.more_info, container, false)
        this.inflater = inflater
        // inflateViews must run before initMap because it looks up mapFragment; with a null
        // mapFragment initMap returns false and no map is requested.
        inflateViews()
        initMap()
        // map is only assigned in onMapReady, so unless that callback has already run, this hides
        // the Street View controls until onMapReady calls it again.
        initStreetView()
        return content
    }

    override fun onPause() {
        super.onPause()
        // A shown Play Services dialog is dismissed on pause; onResume may show a new one through
        // initMap.
        exitGmsDialog()
    }

    override fun onResume() {
        super.onResume()
        // Retries when mapFragment or map is missing. A true result only means the map was
        // requested, so map can still be null here; setRestaurantOnMap then hides the overlay, and
        // onMapReady later shows it and places the pin.
        if (!mapsAvailable()) {
            if (initMap()) {
                setRestaurantOnMap()
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        if (mapsAvailable()) {
            // The my-location layer is turned off before the map reference is dropped.
            if (map?.isMyLocationEnabled == true) map?.setMyLocationEnabled(false)
            map = null
            mapFragment = null
        }
        // Hands this fragment to the application's ref watcher once it is destroyed.
        OpenTableApplication.getRefWatcher(activity).watch(this);
    }

    /**
     * True only when the child map fragment was found and onMapReady has delivered a map.
     */
    fun mapsAvailable(): Boolean {
        return mapFragment != null && map != null
    }

    /**
     * Returns false when a Play Services error dialog is shown or no map fragment exists; true
     * means getMapAsync was called, not that the map is ready. Any earlier dialog is dismissed
     * first, so at most one is held.
     */
    fun initMap(): Boolean {
        exitGmsDialog()
        gmsDialog = GooglePlayServicesHelper.getInstance().getErrorDialogIfPlayServicesUnavailable(activity)
        if (gmsDialog != null) {
            hideMap()
            gmsDialog?.show()
            return false
        }

        if (mapFragment != null) {
            mapFragment?.getMapAsync(this)
            return true
        }
        return false
    }

    /**
     * Traffic, indoor maps, zoom controls, the my-location button and the level picker are all
     * switched off before the overlay is shown.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        this.map = googleMap
        if (map != null) {
            map?.setTrafficEnabled(false)
            map?.setIndoorEnabled(false)

            var settings: UiSettings? = null
            if (map != null) {
                settings = map?.getUiSettings()
                if (settings != null) {
                    settings.isZoomControlsEnabled = false
                    settings.isMyLocationButtonEnabled = false
                    settings.isIndoorLevelPickerEnabled = false
                }
            }
            setMyLocationOnMap()
            var mapOverlayTop: View? = content?.findViewById<View>(R.id.map_overlay_top)
            if (mapOverlayTop != null) {
                mapOverlayTop.visibility = View.VISIBLE
            }
            // Places the pin when setRestaurant ran before the map was ready.
            if (restaurant != null) {
                setRestaurantOnMap()
            }
        }
        // mapsAvailable is now true if mapFragment was found, so the Street View button is wired
        // and shown.
        initStreetView()
    }

    /**
     * Enables the my-location layer only when the permissions manager reports fine location and
     * the system grants fine or coarse location; returns quietly when the fragment has no context.
     */
    fun setMyLocationOnMap() {
        if (RuntimePermissionsManager.hasAccessFineLocation()) {
            val context: Context = context ?: return

            // If both fine and coarse are denied, the layer stays off.
            if (ContextCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return
            }
            map?.setMyLocationEnabled(true)
        }
    }

    /**
     * setOnClickListener replaces the previous listener, so calling this again does not stack
     * handlers.
     */
    fun initStreetView() {
        if (mapsAvailable()) {
            val streetButton = content?.findViewById<View>(R.id.street_view_overlay)
            streetButton?.setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    // When detached the activity is null and the tap does nothing.
                    getActivity()?.let {
                        it.startActivityForResult(
                                MapActivity.startStreetView(it, restaurant),
                                111
                        )
                    }
                }
            })
            showStreetView()
        } else {
            hideStreetView()
        }
    }

    fun showStreetView() {
        content?.findViewById<View>(R.id.street_view_overlay)?.visibility = View.VISIBLE
        content?.findViewById<View>(R.id.street_view_button)?.visibility = View.VISIBLE
    }

    fun hideStreetView() {
        content?.findViewById<View>(R.id.street_view_overlay)?.visibility = View.GONE
        content?.findViewById<View>(R.id.street_view_button)?.visibility = View.GONE
    }

    fun exitGmsDialog() {
        if (gmsDialog != null) {
            gmsDialog?.dismiss()
            gmsDialog = null
        }
    }

    /**
     * Only the overlay above the map is hidden; the map fragment itself stays.
     */
    fun hideMap() {
        content?.findViewById<View>(R.id.map_overlay_top)?.visibility = View.GONE
    }

    /**
     * The whole root view follows the visible-to-user hint; before onCreateView content is null
     * and nothing changes.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        content?.visibility = if (isVisibleToUser) View.VISIBLE else View.GONE
    }

    fun setRestaurantOnMap() {
        // With no restaurant or no location the overlay is hidden and the method returns through
        // hideMap's Unit result.
        val position: LatLng = restaurant?.location ?: return hideMap()
        // Needs both a delivered map and valid coordinates; otherwise the overlay is hidden, so a
        // call before onMapReady hides it until onMapReady shows it again.
        if (map != null && restaurant != null && restaurant!!.hasValidGeoCoordinates()) {

            val markerOptions = MarkerOptions().apply {
                position(position)
                title(restaurant?.name)
                icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin))
            }


            // The address becomes the pin's snippet only when it is non-empty.
            restaurant?.address?.let {
                if (!TextUtils.isEmpty(it)) {
                    markerOptions.snippet(it)
                }
            }

            // clear removes every marker, so a repeat call replaces the old pin instead of adding
            // a second one; the first call, with marker null, skips it.
            if (marker != null) {

                map?.clear()
            }
            marker = map?.addMarker(markerOptions)
            // The camera jumps without animation to the new pin at DEFAULT_ZOOM.
            map?.moveCamera(CameraUpdateFactory.newLatLngZoom(marker?.position, DEFAULT_ZOOM.toFloat()))
        } else {
            hideMap()
        }

    }

    /**
     * Must run after content is inflated; the map overlay and the address row share one tap
     * handler.
     */
    fun inflateViews() {
        val mapListener = object : OnClickListener {
            override fun onClick(v: View) {
                // Taps before a restaurant is set do nothing; with Play Services the in-app map
                // opens, otherwise the restaurant's directions intent is started.
                if (restaurant != null) {
                    val playServicesHelper = GooglePlayServicesHelper.getInstance()
                    if (playServicesHelper.isGooglePlayServicesAvailable()) {
                        startActivity(MapActivity.start(activity, restaurant))
                    } else {
                        startActivity(restaurant?.directionsIntent)
                    }
                }
            }
        }

        // The nullable cast yields null when the fragment is absent, which later makes initMap
        // return false.
        mapFragment = childFragmentManager
                .findFragmentById(R.id.restaurant_map) as SupportMapFragment?
        content?.findViewById<View>(R.id.map_overlay_top)?.setOnClickListener(mapListener)

        addressAttribute =content?.findViewById<TextView>(R.id.address)
        addressAttribute?.setOnClickListener(mapListener)
        // Copies the address only when the row is visible and the fragment is attached, returning
        // true to consume the long press; otherwise returns false.
        addressAttribute?.setOnLongClickListener(object : OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                activity?.apply {
                    if (addressAttribute?.visibility == View.VISIBLE)  {
                        Utils.copyTextToClipboard(this, addressAttribute?.getText())
                        return true
                    }
                }
                return false
            }
        })

        neighborhoodAttribute = content?.findViewById<TextView>(R.id.neighborhood)
    }

    /**
     * A null restaurant hides the map overlay, address and neighborhood and leaves the attribute
     * containers empty.
     */
    fun setRestaurant(restaurant: Restaurant?) {
        this.restaurant = restaurant
        setRestaurantOnMap()
        setAttributes()
    }

    fun setAttributes() {
        setAddress()
        setNeighborhood()
        setMoreInfo()
    }

    /**
     * Both containers are emptied first, so repeated calls do not duplicate rows. All rows are
     * added inside singleLayout's let, so without the singleAttribute container nothing is shown,
     * not even the description.
     */
    fun setMoreInfo() {
        val singleLayout = content?.findViewById<ViewGroup>(R.id.singleAttribute)
        val multiLayout = content?.findViewById<ViewGroup>(R.id.multiAttribute)

        singleLayout?.removeAllViews()
        multiLayout?.removeAllViews()

        singleLayout?.let { singleLayout ->

            // building some strings
            val safetyFeatures = restaurant?.safetyFeatures
            // Names are joined with newlines and null names skipped: for features named A, null
            // and C, i=0 adds formatted A and a newline, i=1 adds nothing, i=2 adds formatted C,
            // giving two lines.
            if (safetyFeatures != null && !safetyFeatures.isEmpty()) {
                val sb = StringBuilder()
                val size = safetyFeatures.size
                for (i in 0 until size) {
                    val safetyFeatureDisplayName: String? = safetyFeatures[i].displayName
                    if (safetyFeatureDisplayName != null) {

                        sb.append(ResourceHelper.getString(R.string.safety_feature_format, safetyFeatureDisplayName))

                        if (i < safetyFeatures.size - 1) {
                            sb.append("\n")
                        }
                    }
                }
                getMultiLineAttribute(R.drawable.ico_alert,
                        R.string.safety_features,
                        sb,
                        singleLayout)
            }
            if (!TextUtils.isEmpty(restaurant?.description)) {
                // The description is parsed as HTML and goes into multiAttribute, or into
                // singleAttribute when that container is missing.
                val sb = Html.fromHtml(restaurant?.description)
                getMultiLineAttribute(R.drawable.ico_info_circle_gray,
                        R.string.description,
                        sb,
                        multiLayout ?: singleLayout)
            }

            // The phone row is added even when nothing can dial; only the link color and tap
            // depend on the resolved activity.
            if (!TextUtils.isEmpty(restaurant?.phone)) {
                val item = getSingleLineAttribute(R.drawable.ico_phone_blue,
                        R.string.phone,
                        restaurant?.phoneFormatted,
                        singleLayout)
                val dialPhoneIntent: Intent = Intent(Intent.ACTION_DIAL)
                // ACTION_DIAL opens a dialer with the number filled in rather than placing the
                // call.
                dialPhoneIntent.data = Uri.parse("tel:+${restaurant?.dialablePhoneNumber}")
                val packageManager = getActivity()?.packageManager
                val context = context
                if (packageManager != null && context != null) {
                    val mInfo = dialPhoneIntent.resolveActivity(packageManager)
                    // the phone row only becomes a link when something can handle the dial intent
                    val dialContext = if (mInfo != null) context else null

                    if (dialContext != null) {
                        val tvContent = item.findViewById<TextView>(R.id.singleDetail)
                        tvContent.setTextColor(ContextCompat.getColorStateList(dialContext, R.color.blue_link_background))
                        // A tap opens the dialer and reports callClicked when analytics is set.
                        item.setOnClickListener {
                            startActivity(dialPhoneIntent)
                            analytics?.callClicked()
                        }

                        val phone = item.findViewById<TextView>(R.id.singleDetail)
                        phone.setTextIsSelectable(false)
                        phone.setText(restaurant?.phoneFormatted, TextView.BufferType.SPANNABLE)
                    }
                }
            }

            if (!TextUtils.isEmpty(restaurant?.hoursOfOperation)) {
                getMultiLineAttribute(R.drawable.ico_clock_grey,
                        R.string.hours,
                        restaurant?.hoursOfOperation,
                        singleLayout)
            }

            // takeIf turns an empty URL into null, so one null check covers both cases.
            val siteUrl: String? = restaurant?.url?.takeIf { it.isNotEmpty() }
            if (siteUrl != null) {
                val item = getMultiLineAttribute(R.drawable.ico_website_blue,
                        R.string.website,
                        siteUrl,
                        singleLayout)

                // If singleDetail is not a TextView the let block ends here, leaving the website
                // row without link color or tap handler.
                val tvValue: TextView = item.findViewById<View>(R.id.singleDetail) as? TextView ?: return@let
                tvValue.setTextColor(ContextCompat.getColorStateList(item.context, R.color.blue_link_background))
                item.setOnClickListener {

                    // The browser is launched only while an activity is attached; the click is
                    // reported either way.
                    activity?.apply { launchBrowserUrl(siteUrl, this) }

                    analytics?.webClicked()
                }

                tvValue.setTextIsSelectable(false)
            }

        }

    }

    /**
     * Requires onCreateView to have set inflater; casting a null result to ViewGroup would throw.
     * The returned row is already added to parent.
     */
    fun getSingleLineAttribute(icon: Int, label: Int, value: CharSequence?, parent: ViewGroup) : View {
        val attrView = inflater?.inflate(R.layout.attribute_single, parent, false) as ViewGroup
        setAttrFields(icon, label, value, attrView, parent)
        return attrView
    }

    fun getMultiLineAttribute(icon: Int, label: Int, value: CharSequence?, parent: ViewGroup) : View {
        val attrView = inflater?.inflate(R.layout.attribute_multi_line, parent, false) as ViewGroup
        setAttrFields(icon, label, value, attrView, parent)
        return attrView
    }

    /**
     * Both row layouts must contain attr_icon, singleLabel and singleDetail; a missing view fails
     * here, because the lookup is assigned to a non-null type.
     */
    fun setAttrFields(icon: Int, label: Int, value: CharSequence?, attrView: ViewGroup, parent: ViewGroup) {
        val image: AppCompatImageView = attrView.findViewById(R.id.attr_icon)
        image.setImageResource(icon)

        val tvLabel: TextView = attrView.findViewById(R.id.singleLabel)
        // Resolving the label resource needs the fragment attached to a context.
        tvLabel.setText(getString(label))

        val tvValue: TextView = attrView.findViewById(R.id.singleDetail)
        tvValue.text = value

        parent.addView(attrView)
    }

    fun setNeighborhood() {
        // Null or empty names hide the row.
        if (!TextUtils.isEmpty(restaurant?.neighborhoodName)) {
            neighborhoodAttribute?.text = restaurant?.neighborhoodName
            neighborhoodAttribute?.visibility = View.VISIBLE
        } else {
            neighborhoodAttribute?.visibility = View.GONE
        }
    }

    fun setAddress() {
        // A null restaurant yields a null address, which hides the row.
        val address = restaurant?.let { AddressFormatter.getSingleLineAddress(it) }

        if (!TextUtils.isEmpty(address)) {

            addressAttribute?.text = address
            addressAttribute?.visibility = View.VISIBLE
        } else {

            addressAttribute?.visibility = View.GONE
        }
    }

    fun setAnalytics(analytics: RestaurantOpenTableAnalyticsAdapter?) {
        this.analytics = analytics
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Zoom level passed as a Float to moveCamera when the pin is placed.
         */
        private const val DEFAULT_ZOOM = 15
    }


}
