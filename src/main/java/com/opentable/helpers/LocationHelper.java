package com.opentable.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.opentable.OpenTableApplication;
import com.opentable.R;
import com.opentable.models.ParcelableBaseLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's place through the framework's LocationManager: the last fix of any enabled
 * provider, a fresh fix on request, and the last fix kept for every screen (the cached location).
 * A fix older than five minutes is stale.
 */
public class LocationHelper {
    static final long STALE_MILLIS = 5 * 60 * 1000;
    private static final String EXTRA_DESCRIPTION = "description";
    private static final String PREF_DIALOG_SHOWN = "locationHelperShown";

    private static Location cachedLocation;

    private final Context context;
    private final LocationManager locationManager;
    private final List<Runnable> onConnected = new ArrayList<>();
    private boolean connected;
    private LocationListener pendingRequest;

    /** Told of a fresh fix, or that the request was dropped. */
    public interface LocationRequestListener {
        void onLocationChanged(Location location);

        void onCanceled();
    }

    public LocationHelper(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static Location getCachedLocation() {
        return cachedLocation;
    }

    private static void cache(Location location) {
        if (location != null) {
            cachedLocation = location;
        }
    }

    public static boolean isStale(Location location) {
        return location == null || System.currentTimeMillis() - location.getTime() > STALE_MILLIS;
    }

    /** Whether both points are known and within the given number of meters of each other. */
    public static boolean sameLocation(Location a, Location b, int meters) {
        return a != null && b != null && sameLocation(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), meters);
    }

    public static boolean sameLocation(double latitude1, double longitude1, double latitude2, double longitude2, int meters) {
        float[] distance = new float[1];
        Location.distanceBetween(latitude1, longitude1, latitude2, longitude2, distance);
        return distance[0] <= meters;
    }

    /** The name a place is shown under: a search place's own, else the one set on the fix. */
    public static String getDescription(Location location) {
        if (location == null) {
            return null;
        }
        Bundle extras = location.getExtras();
        String description = extras != null ? extras.getString(EXTRA_DESCRIPTION) : null;
        if (description == null && location instanceof ParcelableBaseLocation) {
            description = ((ParcelableBaseLocation) location).getDescription();
        }
        return description;
    }

    public static void setDescription(Location location, String description) {
        Bundle extras = location.getExtras() != null ? location.getExtras() : new Bundle();
        extras.putString(EXTRA_DESCRIPTION, description);
        location.setExtras(extras);
    }

    public void connect() {
        connected = true;
        List<Runnable> waiting = new ArrayList<>(onConnected);
        onConnected.clear();
        for (Runnable runnable : waiting) {
            runnable.run();
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        cancelLocationRequest();
        connected = false;
    }

    public void release() {
        onConnected.clear();
    }

    /** Runs now when connected, else once connect() is called. */
    public void doOnConnected(Runnable runnable) {
        if (connected) {
            runnable.run();
        } else {
            onConnected.add(runnable);
        }
    }

    public boolean locationEnabled() {
        return locationManager != null && !enabledProviders().isEmpty();
    }

    private List<String> enabledProviders() {
        return locationManager.getProviders(true);
    }

    /** The newest fix of the enabled providers, whatever its age. */
    public Location getLastLocation() {
        Location best = null;
        if (locationManager == null) {
            return null;
        }
        try {
            for (String provider : enabledProviders()) {
                Location fix = locationManager.getLastKnownLocation(provider);
                if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                    best = fix;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        cache(best);
        return best;
    }

    public Location getLastNonStaleLocation() {
        Location last = getLastLocation();
        return isStale(last) ? null : last;
    }

    /**
     * Asks the first enabled provider for a fresh fix; the listener hears of it once (or of every
     * fix when singleUpdate is false) until the request is canceled.
     */
    public void requestLocation(final LocationRequestListener listener, final boolean singleUpdate) {
        cancelLocationRequest();
        List<String> providers = locationManager != null ? enabledProviders() : new ArrayList<String>();
        if (providers.isEmpty()) {
            listener.onCanceled();
            return;
        }
        pendingRequest = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                cache(location);
                if (singleUpdate) {
                    cancelLocationRequest();
                }
                listener.onLocationChanged(location);
            }

            @Override
            public void onProviderDisabled(String provider) {
                cancelLocationRequest();
                listener.onCanceled();
            }
        };
        try {
            locationManager.requestLocationUpdates(providers.get(0), 0, 0, pendingRequest, Looper.getMainLooper());
        } catch (SecurityException e) {
            pendingRequest = null;
            listener.onCanceled();
        }
    }

    public void cancelLocationRequest() {
        if (pendingRequest != null) {
            locationManager.removeUpdates(pendingRequest);
            pendingRequest = null;
        }
    }

    /** Offers the system's location settings, once (the app remembers that it asked). */
    public void showEnableLocationDialog(final Activity activity) {
        OpenTableApplication.getSharedPreferences().edit().putBoolean(PREF_DIALOG_SHOWN, true).apply();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.location_disabled_header)
                .setMessage(R.string.location_disabled_body)
                .setPositiveButton(R.string.location_settings, (dialog, which) ->
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
