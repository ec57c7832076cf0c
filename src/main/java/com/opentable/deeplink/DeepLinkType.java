package com.opentable.deeplink;

/**
 * What a deep link opens: the part of its path after the host (opentable://restaurant/profile?...),
 * or the site's premium access page (https://www.opentable.com/premiumaccess), or an invitation to a
 * reservation (opentable://invitation?restaurantid=...&confirmationnumber=...&token=...).
 */
public enum DeepLinkType {
    RESTAURANTPROFILE,
    RESTAURANTMENU,
    RESTAURANTREVIEWS,
    PREMIUMACCESS,
    INVITATION,
    UNKNOWN
}
