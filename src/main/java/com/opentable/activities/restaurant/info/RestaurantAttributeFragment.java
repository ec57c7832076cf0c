/*
 * Shows a restaurant's address, neighbourhood, dining areas and a map with a marker for it.
 * onCreateView inflates the layout, caches the child views in inflateViews and asks for the map
 * asynchronously through initMap. onMapReady then configures the map and places the marker if a
 * restaurant is already known. setRestaurant fills the text views only once the content view
 * exists, and then places the marker itself. When Play services are unavailable, an error dialog
 * is shown and the map is hidden, and onResume retries while no map has been obtained.
 */
package com.opentable.activities.restaurant.info;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.opentable.OpenTableApplication;
import com.opentable.R;
import com.opentable.analytics.adapters.RestaurantOpenTableAnalyticsAdapter;
import com.opentable.helpers.GooglePlayServicesHelper;
import com.opentable.models.Restaurant;
import com.opentable.permissions.RuntimePermissionsManager;
import com.opentable.utils.Utils;

/**
 * The restaurant attribute fragment.
 */
public class RestaurantAttributeFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Zoom level passed to moveCamera when the camera is centred on the marker.
     */
    private static final int DEFAULT_ZOOM = 15;

    /**
     * Root view from onCreateView; it is null before that, which is why setRestaurant and
     * setUserVisibleHint check it.
     */
    @Nullable private View content;
    /**
     * Child map fragment found in inflateViews and dropped in onDestroy; if it is null, initMap
     * cannot request a map.
     */
    private SupportMapFragment mapFragment;
    private View diningAreasContainer;
    private View diningAreasDivider;
    private RecyclerView diningAreasRecyclerView;
    private TextView addressAttribute;
    private TextView neighborhoodAttribute;

    /**
     * Set by onMapReady; mapsAvailable needs both this and mapFragment to be non-null.
     */
    @Nullable private GoogleMap map;
    /**
     * Non-null once a marker has been added, so the next placement clears the map first and only
     * one marker remains.
     */
    @Nullable private Marker marker;
    @Nullable private Restaurant restaurant;
    /**
     * Play services error dialog from initMap; exitGmsDialog dismisses it and clears the
     * reference.
     */
    @Nullable private Dialog gmsDialog;
    /**
     * Kept from onCreateView to inflate the dining-area rows in setRestaurant.
     */
    private LayoutInflater inflater;
    @SuppressWarnings("unused") private RestaurantOpenTableAnalyticsAdapter analytics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflateViews must run right after inflation, because initMap needs mapFragment and
        // hideMap and initStreetView read views from content.
        content = inflater.inflate(R.layout.fragment_restaurant_attribute, container, false);
        this.inflater = inflater;
        inflateViews();
        initMap();
        // Usually hides street view here, since the map arrives later; onMapReady calls
        // initStreetView again.
        initStreetView();
        return content;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissed on pause so the dialog does not stay up over a paused fragment.
        exitGmsDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // While no map has been obtained, initMap is tried again. If a map was requested, map is
        // still null at this point, so setRestaurantOnMap hides the container until onMapReady
        // makes it visible again.
        if (!mapsAvailable()) {
            if (initMap()) {
                setRestaurantOnMap();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // My-location is turned off only while fine-location permission is granted, matching how
        // onMapReady turned it on, and both references are dropped.
        if (mapsAvailable()) {
            if (RuntimePermissionsManager.hasAccessFineLocation()) {
                //noinspection MissingPermission
                map.setMyLocationEnabled(false);
            }
            map = null;
            mapFragment = null;
        }

        // Passes the destroyed fragment to the application's ref watcher.
        OpenTableApplication.getRefWatcher(getActivity()).watch(this);
    }

    public final boolean mapsAvailable() {
        return mapFragment != null && map != null;
    }

    /**
     * Returns true only when getMapAsync was requested. It returns false when the Play services
     * dialog was shown (and the map hidden) or when there is no map fragment. Any earlier dialog
     * is dismissed first, so at most one is held.
     */
    public final boolean initMap() {
        exitGmsDialog();
        gmsDialog = GooglePlayServicesHelper.getInstance().getErrorDialogIfPlayServicesUnavailable(getActivity());
        if (gmsDialog != null) {
            hideMap();
            gmsDialog.show();
            return false;
        } else {
            if (mapFragment != null) {
                mapFragment.getMapAsync(this);
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map UI is stripped down: traffic, indoor maps, zoom controls, the my-location button
        // and the level picker are all off. The my-location layer is on only with fine-location
        // permission.
        map = googleMap;
        if (map != null) {
            map.setTrafficEnabled(false);
            map.setIndoorEnabled(false);
            UiSettings mapUiSettings = map.getUiSettings();
            mapUiSettings.setZoomControlsEnabled(false);
            mapUiSettings.setMyLocationButtonEnabled(false);
            mapUiSettings.setIndoorLevelPickerEnabled(false);
            if (RuntimePermissionsManager.hasAccessFineLocation()) {
                //noinspection MissingPermission
                map.setMyLocationEnabled(true);
            }
            // Reveals the container that hideMap may have hidden earlier.
            content.findViewById(R.id.container_map).setVisibility(View.VISIBLE);
            if (restaurant != null) {
                setRestaurantOnMap();
            }
        }
        // Called even when googleMap is null, so street view is shown or hidden to match
        // mapsAvailable.
        initStreetView();
    }

    public final void initStreetView() {
        if (mapsAvailable()) {
            // The listener reads restaurant when clicked, so it uses whichever restaurant was set
            // last.
            content.findViewById(R.id.street_view_icon).setOnClickListener((view) -> {
                Activity activity = getActivity();
                if (null != activity) {
                    activity.startActivityForResult(MapActivity.startStreetView(activity, restaurant), 111);
                }
            });
            showStreetView();
        } else {
            // Without a map, the street view icon and its label are both removed from the layout.
            hideStreetView();
        }
    }

    public final void showStreetView() {
        content.findViewById(R.id.street_view_icon).setVisibility(View.VISIBLE);
        content.findViewById(R.id.street_view_text).setVisibility(View.VISIBLE);
    }

    public final void hideStreetView() {
        content.findViewById(R.id.street_view_icon).setVisibility(View.GONE);
        content.findViewById(R.id.street_view_text).setVisibility(View.GONE);
    }

    public final void exitGmsDialog() {
        // Nulling the field makes repeated calls no-ops.
        if (gmsDialog != null) {
            gmsDialog.dismiss();
            gmsDialog = null;
        }
    }

    public final void hideMap() {
        content.findViewById(R.id.container_map).setVisibility(View.GONE);
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before onCreateView there is no view, so only the hint is recorded.
        if (content != null) {
            content.setVisibility(isVisibleToUser ? View.VISIBLE : View.GONE);
        }
    }

    public final void setRestaurantOnMap() {
        // A marker needs a ready map, a restaurant and valid coordinates; if any is missing, the
        // map container is hidden instead.
        if (map != null && restaurant != null && restaurant.hasValidGeoCoordinates()) {
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(restaurant.getLocation())
                    .title(restaurant.getName())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker));
            final String address = restaurant.getAddress();
            // The snippet is added only for a non-empty address; otherwise the marker has just a
            // title.
            if (!TextUtils.isEmpty(address)) {
                markerOptions.snippet(address);
            }
            if (marker != null) {
                // clear removes everything drawn on the map, including the old marker, before the
                // new one is added.
                map.clear();
            }
            marker = map.addMarker(markerOptions);
            // Centres on the new marker at DEFAULT_ZOOM (15).
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), DEFAULT_ZOOM));
        } else {
            hideMap();
        }
    }

    public void setAnalytics(RestaurantOpenTableAnalyticsAdapter analytics) {
        this.analytics = analytics;
    }

    /** Shows the restaurant's address, neighbourhood and dining areas, and puts it on the map. */
    public void setRestaurant(@Nullable Restaurant restaurant) {
        // The restaurant is stored even when the views are not ready, so onMapReady and the click
        // handlers can still use it.
        this.restaurant = restaurant;
        if (restaurant == null || content == null) {
            return;
        }
        addressAttribute.setText(restaurant.getAddress());
        // The address and neighbourhood views are hidden when their text is null or empty.
        addressAttribute.setVisibility(TextUtils.isEmpty(restaurant.getAddress()) ? View.GONE : View.VISIBLE);
        neighborhoodAttribute.setText(restaurant.getNeighborhoodName());
        neighborhoodAttribute.setVisibility(TextUtils.isEmpty(restaurant.getNeighborhoodName()) ? View.GONE : View.VISIBLE);
        final java.util.List<com.opentable.dataservices.mobilerest.model.DiningArea> areas = restaurant.getDiningAreas();
        // A null list and an empty list both hide the dining-areas container and its divider.
        final boolean hasAreas = areas != null && !areas.isEmpty();
        diningAreasContainer.setVisibility(hasAreas ? View.VISIBLE : View.GONE);
        diningAreasDivider.setVisibility(hasAreas ? View.VISIBLE : View.GONE);
        if (hasAreas) {
            // Each call installs a new layout manager and adapter. The adapter reads the list
            // captured from this call, one row per area.
            diningAreasRecyclerView.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(getContext()));
            diningAreasRecyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    // The row's root view is cast to TextView in onBindViewHolder; ViewHolder is
                    // abstract, hence the empty anonymous subclass.
                    return new RecyclerView.ViewHolder(inflater.inflate(android.R.layout.simple_list_item_1, parent, false)) { };
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    ((TextView) holder.itemView).setText(areas.get(position).getName());
                }

                @Override
                public int getItemCount() {
                    return areas.size();
                }
            });
        }
        // Runs last; it also hides the map when this restaurant lacks valid coordinates.
        setRestaurantOnMap();
    }

    public final void inflateViews() {
        // Shared by the map overlay and the address text. It opens MapActivity when Play services
        // are available, and otherwise the restaurant's directions intent. It does nothing until a
        // restaurant is set.
        final View.OnClickListener onAddressClicked = v -> {
            if (restaurant != null) {
                if (GooglePlayServicesHelper.getInstance().isGooglePlayServicesAvailable()) {
                    startActivity(MapActivity.start(getActivity(), restaurant));
                } else {
                    startActivity(restaurant.getDirectionsIntent());
                }
            }
        };
        // The map fragment lives in the child fragment manager; a null result makes initMap return
        // false.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        content.findViewById(R.id.container_map_click).setOnClickListener(onAddressClicked);

        addressAttribute = (TextView) content.findViewById(R.id.address_attribute);
        addressAttribute.setOnClickListener(onAddressClicked);
        // Copies the address only while it is visible. Returning true consumes the long press, so
        // the click listener does not also fire.
        addressAttribute.setOnLongClickListener(v -> {
            if (getActivity() != null && addressAttribute.getVisibility() == View.VISIBLE) {
                Utils.copyTextToClipboard(getActivity(), addressAttribute.getText());
                return true;
            } else {
                return false;
            }
        });

        neighborhoodAttribute = (TextView) content.findViewById(R.id.neighborhood_attribute);

        diningAreasContainer = content.findViewById(R.id.dining_areas_attribute);
        diningAreasDivider = content.findViewById(R.id.dining_areas_attribute_divider);
        // The recycler is looked up inside the dining-areas container, not the whole content view.
        diningAreasRecyclerView = (RecyclerView)diningAreasContainer.findViewById(R.id.dining_areas_recycler_view);
    }

}
