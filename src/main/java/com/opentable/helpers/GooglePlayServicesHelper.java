package com.opentable.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;

import com.opentable.OpenTableApplication;
import com.opentable.R;

/**
 * Whether the device has Google Play services, which maps and the current place come from.
 */
public class GooglePlayServicesHelper {
    static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";
    private static final GooglePlayServicesHelper instance = new GooglePlayServicesHelper();

    public static GooglePlayServicesHelper getInstance() {
        return instance;
    }

    /** True when the Play services package is installed and enabled on this device. */
    public boolean isGooglePlayServicesAvailable() {
        try {
            return OpenTableApplication.getContext().getPackageManager()
                    .getApplicationInfo(PLAY_SERVICES_PACKAGE, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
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
