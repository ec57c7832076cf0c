package com.opentable.helpers;

import android.content.SharedPreferences;

import com.opentable.OpenTableApplication;

/**
 * The diner's app settings, each kept in the app's shared preferences under its own name.
 */
public class SettingsHelper {

    public enum Setting {
        allowNotifications
    }

    private final SharedPreferences prefs = OpenTableApplication.getSharedPreferences();

    public boolean getSetting(Setting setting, boolean defaultValue) {
        return prefs.getBoolean(setting.name(), defaultValue);
    }

    public void putSetting(Setting setting, boolean value) {
        prefs.edit().putBoolean(setting.name(), value).apply();
    }
}
