/*
 * Turns a restaurant's street, city, state and postal code into at most two lines: the street,
 * then "city, state postal code" with missing parts and their separators left out. Both restaurant
 * types go through lines; the envelope form joins the lines with newlines, the single-line form
 * with ", ". A null restaurant gives an empty list, so both text forms give "".
 */
package com.opentable.helpers;

import android.text.TextUtils;

import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability;
import com.opentable.models.Restaurant;

import java.util.ArrayList;
import java.util.List;

/**
 * A restaurant's postal address as text: its lines, as an envelope (one line each) or on one line.
 */
public final class AddressFormatter {

    private AddressFormatter() {
    }

    public static List<String> getAddressLines(Restaurant restaurant) {
        return restaurant == null ? new ArrayList<>()
                : lines(restaurant.getAddress(), restaurant.getCity(), restaurant.getState(), restaurant.getPostalCode());
    }

    public static String getEnvelopeAddress(Restaurant restaurant) {
        return TextUtils.join("\n", getAddressLines(restaurant));
    }

    public static String getEnvelopeAddress(RestaurantAvailability restaurant) {
        return restaurant == null ? ""
                : TextUtils.join("\n", lines(restaurant.getLine1(), restaurant.getCity(), restaurant.getState(), restaurant.getPostalCode()));
    }

    public static String getSingleLineAddress(Restaurant restaurant) {
        return TextUtils.join(", ", getAddressLines(restaurant));
    }

    /** The street line, then "city, state postal code" with the missing parts left out. */
    private static List<String> lines(String street, String city, String state, String postalCode) {
        List<String> lines = new ArrayList<>();
        if (!TextUtils.isEmpty(street)) {
            lines.add(street.trim());
        }
        // State and postal code pair first, then the city joins that pair, so a missing part never
        // leaves a stray separator.
        String region = join(" ", state, postalCode);
        // For example, city "Springfield", no state, postal code "12345" gives region "12345" and
        // locality "Springfield, 12345"; with all three empty the locality is "" and no second
        // line is added.
        String locality = join(", ", city, region);
        if (!locality.isEmpty()) {
            lines.add(locality);
        }
        return lines;
    }

    private static String join(String separator, String first, String second) {
        boolean hasFirst = !TextUtils.isEmpty(first);
        boolean hasSecond = !TextUtils.isEmpty(second);
        if (hasFirst && hasSecond) {
            return first.trim() + separator + second.trim();
        }
        // With one part missing, the other is returned trimmed and alone, with no separator.
        return hasFirst ? first.trim() : hasSecond ? second.trim() : "";
    }
}
