package com.opentable.helpers;

import android.text.TextUtils;

/**
 * What this build of the app is set up with, from the manifest's meta-data.
 */
public final class BuildHelper {
    private static final String MARKET_APP_URL_HTTP = "https://play.google.com/store/apps/details?id=";

    private BuildHelper() {
    }

    /**
     * Google sign-in needs the web client id that Google's ID tokens are issued for; a build
     * without one offers no Google sign-in.
     */
    public static boolean isGoogleLoginEnabled() {
        return !TextUtils.isEmpty(ManifestHelper.getMetaDataString("GOOGLE_WEB_CLIENT_ID"));
    }

    /**
     * The app's store page on the web, for links that leave the device.
     */
    public static String getMarketAppUrlHttp(String packageName) {
        return MARKET_APP_URL_HTTP + packageName;
    }
}
