/* Stand-in for the Facebook Android SDK (not in this offline build; Facebook's login service cannot be reached from here): SDK set-up. */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    static Context getApplicationContext() {
        if (applicationContext == null) {
            throw new FacebookException("The SDK has not been initialized");
        }
        return applicationContext;
    }
}
