package com.opentable.helpers;

import android.content.SharedPreferences;

import com.opentable.OpenTableApplication;
import com.opentable.models.providers.UserProvider;

/**
 * Applies the user's "remember me" setting to the stored login.
 */
public class RememberMe {

    /**
     * Read once when the class loads, so the application's preferences must exist before first
     * use.
     */
    static SharedPreferences preferences = OpenTableApplication.getSharedPreferences();

    /**
     * Purges the stored user unless the rememberMe setting is on. The setting is true by default.
     */
    public static void apply() {
        // A missing key counts as true, so the stored user is kept unless the setting was
        // explicitly turned off.
        boolean rememberMe = preferences.getBoolean("rememberMe", true);

        if (!rememberMe) {
            UserProvider.purge();
        }

    }
}
