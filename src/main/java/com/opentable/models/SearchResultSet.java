package com.opentable.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The legacy web service's answer to a table search (one restaurant, around a point, in a region,
 * or free tonight): the restaurants with a free table at the asked time and how many there are.
 */
public class SearchResultSet {
    @SerializedName("Restaurants")
    public List<Restaurant> restaurants;
    @SerializedName("TotalCount")
    public int totalCount;
}
