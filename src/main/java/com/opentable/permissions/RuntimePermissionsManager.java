/*
 * Checks runtime permissions by comparing checkSelfPermission on the application's context with
 * PERMISSION_GRANTED. The three shorthands each check one manifest permission: fine location,
 * contacts or camera. Nothing here asks the user; callers request permissions elsewhere.
 */
package com.opentable.permissions;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.opentable.OpenTableApplication;

/**
 * Whether the user has granted the app's runtime permissions.
 */
public class RuntimePermissionsManager {

    public static boolean hasPermission(String permission) {
        // Any answer other than PERMISSION_GRANTED, including denied, returns false.
        return ContextCompat.checkSelfPermission(OpenTableApplication.getContext(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasAccessFineLocation() {
        return hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean canReadContacts() {
        return hasPermission(Manifest.permission.READ_CONTACTS);
    }

    public static boolean hasCamera() {
        return hasPermission(Manifest.permission.CAMERA);
    }
}
