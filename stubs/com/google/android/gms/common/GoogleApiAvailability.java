/*
 * Stand-in for Google Play services (play-services-base): Play services count as available, as on a device that has
 * them, whether or not the machine holds a Google account (without one, the sign-in stand-in answers a cancel).
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
