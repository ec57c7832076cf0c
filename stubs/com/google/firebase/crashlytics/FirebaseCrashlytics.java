/*
 * Stand-in for Firebase Crashlytics (its crash-report service needs a Firebase project that a run
 * here can't reach): the keys the app attaches to crash reports go to the log.
 */
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCustomKey(String key, int value) {
        setCustomKey(key, String.valueOf(value));
    }

    public void setCustomKey(String key, String value) {
        android.util.Log.d("Crashlytics", key + "=" + value);
    }
}
