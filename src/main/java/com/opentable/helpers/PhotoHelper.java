package com.opentable.helpers;

import android.text.TextUtils;

/**
 * Where a restaurant's photo is fetched from: its profile photo (a server path or a full URL), or
 * the restaurant's image when it has none.
 */
public class PhotoHelper {

    public static String getRestaurantThumbnailUrl(String profilePhoto, int restaurantId) {
        if (TextUtils.isEmpty(profilePhoto)) {
            return DomainHelper.getImageUrl(restaurantId);
        }
        return profilePhoto.startsWith("http") ? profilePhoto : DomainHelper.getMobileRestHost() + profilePhoto;
    }

    /** The same photo; the image view scales it to the thumbnail's size. */
    public static String getRestaurantThumbnailUrl(String profilePhoto, int size, int restaurantId) {
        return getRestaurantThumbnailUrl(profilePhoto, restaurantId);
    }
}
