/*
 * Reads the app's manifest meta-data through the package manager on every call, with no caching. A
 * missing bundle or package name yields an empty Bundle, so lookups fall back to defaults rather
 * than failing.
 */
package com.opentable.helpers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.opentable.OpenTableApplication;

/**
 * Reads the application's meta-data from the manifest.
 */
public class ManifestHelper {

    private static Bundle metaData() {
        Context context = OpenTableApplication.getContext();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null ? info.metaData : new Bundle();
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    public static String getMetaDataString(String name) {
        Object value = metaData().get(name);
        // Any stored type is turned into text, so a numeric value 5 comes back as "5". An absent
        // key gives null.
        return value == null ? null : String.valueOf(value);
    }

    public static boolean getMetadataBoolean(String name) {
        // An absent key gives false.
        return metaData().getBoolean(name, false);
    }
}
