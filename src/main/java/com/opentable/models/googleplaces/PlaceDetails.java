/*
 * Gson fills this from the places service's details JSON, mapping each field to the key named in
 * @SerializedName; the coordinates sit at result.geometry.location, nested as in the JSON.
 */
package com.opentable.models.googleplaces;

import com.google.gson.annotations.SerializedName;

/**
 * The places service's details of one predicted place: its name and where it is.
 */
public class PlaceDetails {
    @SerializedName("status")
    public String status;
    @SerializedName("result")
    public Result result;

    public static class Result {
        @SerializedName("name")
        public String name;
        @SerializedName("geometry")
        public Geometry geometry;

        public static class Geometry {
            @SerializedName("location")
            public Location location;
        }

        public static class Location {
            /**
             * These are primitive doubles, so a missing key leaves 0.0.
             */
            @SerializedName("lat")
            public double lat;
            @SerializedName("lng")
            public double lng;
        }
    }
}
