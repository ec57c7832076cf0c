package com.opentable.utils;

import android.content.SharedPreferences;

import com.google.android.gms.maps.model.LatLng;
import com.opentable.OpenTableApplication;
import com.opentable.models.Restaurant;

/*
 * Holds the default search location.
 * Uses Shared Preferences as backend for the storage
 */
public class LocationDefault {

    private static final String SHAREDPREF_LATITUDE = "latitude";
    private static final String SHAREDPREF_LONGITUDE = "longitude";

    /**
     * Values outside the valid ranges of ±90 and ±180 mark a coordinate that was never stored,
     * since getFloat needs a default.
     */
    private static final float INVALID_LATITUDE = 91;
    private static final float INVALID_LONGITUDE = 181;

    private static final String DEFAULT_SEARCH_LOCATION = "search_location";

    /*
     * Get the default location: the value stored in the shared preferences,
     * else the configured server value, else 0,0.
     */
    public LatLng getLocationDefault() {
        LatLng result = getFromSharedPreferences();
        if (result == null) {
            FeatureConfig config = OpenTableApplication.getFeatureConfig();

            // The configured value may be missing, and then the location falls back to 0,0.
            result = config.getConfiguredValue(DEFAULT_SEARCH_LOCATION, LatLng.class);

            if ( result == null )
                result = new LatLng(0,0);
        }
        return result;
    }

    /*
     * Returns default location from the Shared Preferences, or null when not stored
     */
    private LatLng getFromSharedPreferences() {
        LatLng result = null;

        SharedPreferences settings = OpenTableApplication.getSharedPreferences();

        float latitude = settings.getFloat(SHAREDPREF_LATITUDE, INVALID_LATITUDE);
        float longitude = settings.getFloat(SHAREDPREF_LONGITUDE, INVALID_LONGITUDE);
        // A location is returned only when both coordinates are stored.
        if (latitude != INVALID_LATITUDE && longitude != INVALID_LONGITUDE) {
            result = new LatLng(latitude, longitude);
        }

        return result;
    }

    /*
     * Stores an override of the default location in the Shared Preferences.
     */
    public void setLocationDefault(LatLng latLongDefault) {
        SharedPreferences settings = OpenTableApplication.getSharedPreferences();
        SharedPreferences.Editor editor = settings.edit();
        // Doubles are stored as floats, which keeps only about 7 significant digits.
        editor.putFloat(SHAREDPREF_LATITUDE, (float) latLongDefault.latitude);
        editor.putFloat(SHAREDPREF_LONGITUDE, (float) latLongDefault.longitude);
        // commit writes synchronously and returns false on failure. A failure is only logged, and
        // the previous values remain.
        if (!editor.commit()) {
            Log.d("Couldn't update shared prefs");
        }
    }

    public void setLocationDefault(double latitude, double longitude) {
        // Any exception from building or storing the location is printed and then dropped.
        try {
            LatLng latLong = new LatLng(latitude, longitude);
            setLocationDefault(latLong);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * restaurant must not be null.
     */
    public void setLocationDefault(Restaurant restaurant) {
        setLocationDefault(restaurant.getLatitude(), restaurant.getLongitude());
    }
}
