package com.opentable.googleplaces;

import android.location.Location;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reverse geocoding through the maps web service: the areas (neighborhood, city) around a point,
 * and the name of the one that suits a search of a given radius.
 */
public final class Geocoder {
    /** Searches reaching further than this many miles are named after the city, not the neighborhood. */
    static final double NEIGHBORHOOD_MILES = 2;

    private Geocoder() {
    }

    /** The service's answer: the places at the point, nearest first. */
    public static class GeocodeResult {
        @SerializedName("status")
        public String status;
        @SerializedName("results")
        public List<Place> results;

        public static class Place {
            @SerializedName("formatted_address")
            public String formattedAddress;
            @SerializedName("address_components")
            public List<AddressComponent> addressComponents;
        }

        public static class AddressComponent {
            @SerializedName("long_name")
            public String longName;
            @SerializedName("types")
            public List<String> types;
        }
    }

    public static Request reverseGeocode(double latitude, double longitude, Response.Listener<GeocodeResult> listener,
                                         Response.ErrorListener errorListener) {
        android.net.Uri url = PlacesRequest.url("geocode/json").appendQueryParameter("latlng", latitude + "," + longitude).build();
        return PlacesRequest.send(new PlacesRequest<>(url, GeocodeResult.class, listener, errorListener));
    }

    /**
     * The neighborhood of the point for a search within NEIGHBORHOOD_MILES, else its city; the
     * address of the nearest place when neither is named; null when nothing was found.
     */
    public static String getMatchingArea(GeocodeResult result, Location location, double radiusMiles) {
        if (result == null || result.results == null || result.results.isEmpty()) {
            return null;
        }
        String[] wantedTypes = radiusMiles <= NEIGHBORHOOD_MILES
                ? new String[] {"neighborhood", "locality"} : new String[] {"locality"};
        for (String wanted : wantedTypes) {
            for (GeocodeResult.Place place : result.results) {
                if (place.addressComponents != null) {
                    for (GeocodeResult.AddressComponent component : place.addressComponents) {
                        if (component.types != null && component.types.contains(wanted)) {
                            return component.longName;
                        }
                    }
                }
            }
        }
        return result.results.get(0).formattedAddress;
    }
}
