package com.opentable.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Intent checks made before an intent is started.
 */
public final class IntentUtils {

    private IntentUtils() {
    }

    /** Whether some installed activity answers the intent. */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        return context != null && intent != null
                && !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
