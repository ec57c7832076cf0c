package com.opentable.helpers;

import android.content.SharedPreferences;
import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.opentable.OpenTableApplication;
import com.opentable.data.adapter.mapper.RestaurantMapper;
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability;
import com.opentable.models.ManualLocation;
import com.opentable.models.Region;
import com.opentable.models.Restaurant;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * What the diner searched for lately, kept in the app's shared preferences: the places picked
 * (newest first), the restaurants whose profiles were opened, the last search place or region and
 * the last distance chosen in the filters.
 */
public final class RecentsHelper {
    private static final String KEY_RECENT_LOCATIONS = "recentLocations";
    private static final String KEY_RECENT_RESTAURANTS = "recentRestaurants";
    private static final String KEY_LAST_LOCATION = "lastSearchLocation";
    private static final String KEY_LAST_REGION = "lastSearchRegion";
    private static final String KEY_LAST_DISTANCE = "lastDistanceFilter";
    private static final int MAX_RECENTS = 10;
    private static final Gson gson = new Gson();

    private RecentsHelper() {
    }

    /** A picked place as it is stored: its point, its name and when it was picked. */
    private static final class StoredLocation {
        double latitude;
        double longitude;
        String description;
        long time;

        static StoredLocation of(ManualLocation location) {
            StoredLocation stored = new StoredLocation();
            stored.latitude = location.getLatitude();
            stored.longitude = location.getLongitude();
            stored.description = LocationHelper.getDescription(location);
            stored.time = location.getTime();
            return stored;
        }

        ManualLocation toLocation() {
            ManualLocation location = new ManualLocation(latitude, longitude, description);
            location.setTime(time);
            return location;
        }
    }

    private static SharedPreferences prefs() {
        return OpenTableApplication.getSharedPreferences();
    }

    private static <T> List<T> readList(String key, TypeToken<List<T>> type) {
        String json = prefs().getString(key, null);
        List<T> list = json == null ? null : gson.<List<T>>fromJson(json, type.getType());
        return list != null ? list : new ArrayList<T>();
    }

    public static List<ManualLocation> getRecentLocations() {
        List<ManualLocation> locations = new ArrayList<>();
        for (StoredLocation stored : readList(KEY_RECENT_LOCATIONS, new TypeToken<List<StoredLocation>>() { })) {
            locations.add(stored.toLocation());
        }
        return locations;
    }

    /** Puts the place first among the recent ones (once), stamped with the time it was picked. */
    public static void setRecentLocation(ManualLocation location) {
        if (location == null) {
            return;
        }
        location.setTime(System.currentTimeMillis());
        List<StoredLocation> stored = readList(KEY_RECENT_LOCATIONS, new TypeToken<List<StoredLocation>>() { });
        for (Iterator<StoredLocation> it = stored.iterator(); it.hasNext(); ) {
            StoredLocation old = it.next();
            if (LocationHelper.sameLocation(old.latitude, old.longitude, location.getLatitude(), location.getLongitude(), 1)) {
                it.remove();
            }
        }
        stored.add(0, StoredLocation.of(location));
        prefs().edit().putString(KEY_RECENT_LOCATIONS, gson.toJson(stored.subList(0, Math.min(stored.size(), MAX_RECENTS)))).apply();
    }

    /** Newest first: places by the time they were picked. */
    public static Comparator<Object> getTimeComparator() {
        return (a, b) -> Long.compare(timeOf(b), timeOf(a));
    }

    private static long timeOf(Object o) {
        return o instanceof Location ? ((Location) o).getTime() : 0;
    }

    public static List<Restaurant> getRecentRestaurants() {
        return readList(KEY_RECENT_RESTAURANTS, new TypeToken<List<Restaurant>>() { });
    }

    /** Puts the restaurant whose profile was opened first among the recent ones (once). */
    public static void setRecentRestaurant(RestaurantAvailability availability) {
        Restaurant restaurant = RestaurantMapper.getInstance().restaurantFrom(availability);
        restaurant.setRestaurantSource(null);
        List<Restaurant> recent = getRecentRestaurants();
        for (Iterator<Restaurant> it = recent.iterator(); it.hasNext(); ) {
            if (it.next().getId() == restaurant.getId()) {
                it.remove();
            }
        }
        recent.add(0, restaurant);
        prefs().edit().putString(KEY_RECENT_RESTAURANTS, gson.toJson(recent.subList(0, Math.min(recent.size(), MAX_RECENTS)))).apply();
    }

    public static ManualLocation getLastSearchLocation() {
        String json = prefs().getString(KEY_LAST_LOCATION, null);
        return json == null ? null : gson.fromJson(json, StoredLocation.class).toLocation();
    }

    /** Null forgets the last place (the search is around the device or in a region again). */
    public static void setLastSearchLocation(ManualLocation location) {
        SharedPreferences.Editor editor = prefs().edit();
        if (location == null) {
            editor.remove(KEY_LAST_LOCATION);
        } else {
            editor.putString(KEY_LAST_LOCATION, gson.toJson(StoredLocation.of(location)));
        }
        editor.apply();
    }

    public static Region getLastSearchRegion() {
        String json = prefs().getString(KEY_LAST_REGION, null);
        return json == null ? null : gson.fromJson(json, Region.class);
    }

    /** NaN when no distance was kept. */
    public static float getLastDistanceFilter() {
        return prefs().getFloat(KEY_LAST_DISTANCE, Float.NaN);
    }

    public static void setLastDistanceFilter(float distance) {
        prefs().edit().putFloat(KEY_LAST_DISTANCE, distance).apply();
    }
}
