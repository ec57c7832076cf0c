package com.opentable.helpers;

import android.content.res.Resources;

import com.opentable.OpenTableApplication;

/**
 * Static access to the application's resources.
 */
public class ResourceHelper {

    private static Resources resources() {
        return OpenTableApplication.getContext().getResources();
    }

    public static String getString(int resId) {
        return resources().getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return resources().getString(resId, formatArgs);
    }

    public static boolean getBoolean(int resId) {
        return resources().getBoolean(resId);
    }
}
