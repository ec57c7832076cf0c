package com.opentable.deeplink;

/**
 * What a deep link opens: the part of its path after the host (opentable://restaurant/profile?...).
 */
public enum DeepLinkType {
    RESTAURANTPROFILE,
    RESTAURANTMENU,
    RESTAURANTREVIEWS,
    UNKNOWN
}
