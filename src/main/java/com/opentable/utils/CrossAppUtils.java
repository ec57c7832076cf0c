package com.opentable.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Checks between the global app and a regional app of the same service on one device.
 */
public final class CrossAppUtils {

    /** The global app's package; any other package running this code is a regional app. */
    private static final String GLOBAL_APP_PACKAGE = "com.opentable";

    private CrossAppUtils() {
    }

    /** Whether the running app is a regional app rather than the global one. */
    public static boolean isCurrentAppRegional(Context context) {
        return !GLOBAL_APP_PACKAGE.equals(context.getPackageName());
    }

    /** Whether the global app is installed on this device. */
    public static boolean isGlobalAppInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GLOBAL_APP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
