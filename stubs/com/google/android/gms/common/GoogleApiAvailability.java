/*
 * Stand-in for Google Play services (play-services-base): Play services count as available when the machine holds a
 * Google account for the sign-in stand-in to use.
 */
package com.google.android.gms.common;

import android.accounts.AccountManager;
import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return AccountManager.get(context).getAccountsByType("com.google").length > 0
                ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }
}
