package com.opentable;

/**
 * App-wide constants.
 */
public final class Constants {
    public static final boolean DEBUG = BuildConfig.DEBUG;
    public static final String ACCOUNT_MANAGER_ACCOUNT_TYPE = "com.opentable.account";
    // Banner ads (ad.BannerAd): off, the ad service is a stand-in (stubs/com/mopub).
    public static final boolean MO_PUB_ADS_ENABLED = false;
    public static final String MO_PUB_AD_UNIT_ID = "";
    // The first Google Analytics SDK's account (helpers.GoogleAnalyticsTrackerHelper); its tracker is a stand-in.
    public static final String GOOGLE_ANALYTICS_KEY = "";
    // The OAuth scopes of the Google+ sign-in (googleplus.GPlusUtils asks a token for these).
    public static final String[] GOOGLE_PLUS_SCOPES = {
            "https://www.googleapis.com/auth/plus.login", "https://www.googleapis.com/auth/userinfo.email"};

    private Constants() {
    }
}
