package com.opentable.deeplink;

import android.net.Uri;

import com.opentable.utils.UriCaseInsensitiveWrapper;
import com.renbezo.util.DateUtilities;

import java.util.Date;

/**
 * Reads a deep link such as opentable://restaurant/menu?restaurantid=1&referralid=2&datetime=...
 * &partysize=2, a web link to the premium access page, or an invitation to a reservation
 * (opentable://invitation?restaurantid=1&confirmationnumber=2&token=...): its type from the host
 * and path, and its query parameters, whose names match without regard to case. A missing or bad
 * number reads as 0 (a party size as -1, none), a missing or bad date as null.
 */
public class DeepLinkReader {
    private static final String HOST_RESTAURANT = "restaurant";
    private static final String HOST_INVITATION = "invitation";
    private static final String PATH_PREMIUM_ACCESS = "premiumaccess";
    private static final String QS_PARAM_RID = "restaurantid";
    private static final String QS_PARAM_REFID = "referralid";
    private static final String QS_PARAM_DATETIME = "datetime";
    private static final String QS_PARAM_PARTYSIZE = "partysize";
    private static final String QS_PARAM_CONFIRMATION_NUMBER = "confirmationnumber";
    private static final String QS_PARAM_TOKEN = "token";

    private final Uri deepLink;
    private final UriCaseInsensitiveWrapper parameters;

    public DeepLinkReader(String deepLinkUrl) {
        deepLink = Uri.parse(deepLinkUrl == null ? "" : deepLinkUrl);
        parameters = new UriCaseInsensitiveWrapper(deepLink);
    }

    public Uri getDeepLink() {
        return deepLink;
    }

    public DeepLinkType getDeepLinkType() {
        if (!deepLink.getPathSegments().isEmpty() && PATH_PREMIUM_ACCESS.equalsIgnoreCase(deepLink.getPathSegments().get(0))) {
            return DeepLinkType.PREMIUMACCESS;
        }
        if (HOST_INVITATION.equalsIgnoreCase(deepLink.getHost())) {
            return DeepLinkType.INVITATION;
        }
        if (!HOST_RESTAURANT.equalsIgnoreCase(deepLink.getHost()) || deepLink.getPathSegments().isEmpty()) {
            return DeepLinkType.UNKNOWN;
        }
        switch (deepLink.getPathSegments().get(0).toLowerCase(java.util.Locale.ROOT)) {
            case "profile":
                return DeepLinkType.RESTAURANTPROFILE;
            case "menu":
                return DeepLinkType.RESTAURANTMENU;
            case "reviews":
                return DeepLinkType.RESTAURANTREVIEWS;
            default:
                return DeepLinkType.UNKNOWN;
        }
    }

    public int getRestaurantId() {
        return number(QS_PARAM_RID, 0);
    }

    public int getReferralId() {
        return number(QS_PARAM_REFID, 0);
    }

    public int getPartySize() {
        return number(QS_PARAM_PARTYSIZE, -1);
    }

    public int getConfirmationNumber() {
        return number(QS_PARAM_CONFIRMATION_NUMBER, 0);
    }

    /** The reservation's token that an invitation carries; null when none. */
    public String getToken() {
        try {
            return parameters.getQueryParameter(QS_PARAM_TOKEN);
        } catch (RuntimeException e) {
            // no such parameter
            return null;
        }
    }

    public Date getDateTime() {
        try {
            return DateUtilities.parse8601_NOTZ(Uri.decode(parameters.getQueryParameter(QS_PARAM_DATETIME)));
        } catch (RuntimeException e) {
            // no such parameter
            return null;
        }
    }

    private int number(String name, int none) {
        try {
            return Integer.parseInt(parameters.getQueryParameter(name));
        } catch (RuntimeException e) {
            // no such parameter, or not a number
            return none;
        }
    }
}
