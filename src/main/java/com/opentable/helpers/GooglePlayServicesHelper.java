package com.opentable.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.opentable.OpenTableApplication;
import com.opentable.R;

/**
 * Whether the device has Google Play services, which maps and the current place come from.
 */
public class GooglePlayServicesHelper {
    private static final GooglePlayServicesHelper instance = new GooglePlayServicesHelper();

    public static GooglePlayServicesHelper getInstance() {
        return instance;
    }

    /** True when Play services are there, as Play services themselves answer (as the sign-in screens ask). */
    public boolean isGooglePlayServicesAvailable() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(OpenTableApplication.getContext())
                == ConnectionResult.SUCCESS;
    }

    /** A dialog telling that Play services are missing, or null when they are there. */
    public Dialog getErrorDialogIfPlayServicesUnavailable(Activity activity) {
        if (activity == null || isGooglePlayServicesAvailable()) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.play_services_unavailable)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
