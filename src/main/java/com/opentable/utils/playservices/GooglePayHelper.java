package com.opentable.utils.playservices;

/**
 * Whether this device can pay with Google Pay. That needs Google Play services' wallet on the
 * device, which this build does not include, so it answers no.
 */
public class GooglePayHelper {
    private static final GooglePayHelper INSTANCE = new GooglePayHelper();

    public static GooglePayHelper getInstance() {
        return INSTANCE;
    }

    public boolean isGooglePayCapable() {
        return false;
    }
}
