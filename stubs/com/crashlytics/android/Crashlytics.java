/*
 * Stand-in for Fabric's Crashlytics SDK (no registry serves it; its crash-report service can't be
 * reached from here): exceptions and messages the app reports go to the log.
 */
package com.crashlytics.android;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        android.util.Log.w("Crashlytics", "reported", throwable);
    }

    public static void log(String message) {
        android.util.Log.i("Crashlytics", message);
    }
}
