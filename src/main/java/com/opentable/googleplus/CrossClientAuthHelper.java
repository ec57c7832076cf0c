package com.opentable.googleplus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * We loop through all google accounts the user has on the device and try to
 * silently authenticate with Google Plus.
 * If we fail to get authorized for any account, the next account is tried. If one of them is successful,
 * we store the name of the successful authorized account. Otherwise, we store the failure result.
 */
public final class CrossClientAuthHelper {
    /**
     * These values are persisted, so changing one misreads results already saved on the device.
     */
    public static final int RESULT_NEEDS_ACCOUNT_CHOOSER = 4;
    public static final int RESULT_NEEDS_AUTH = 3;
    public static final int RESULT_TRANSIENT_ERROR = 2;
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_NONE = 0;

    /**
     * This key holds the result code, not a flag.
     */
    private static final String KEY_LAST_CROSS_CLIENT_AUTH_RESULT = "has_tried_cross_client_auth";
    private static final String KEY_CROSS_CLIENT_AUTH_ACCOUNT_NAME = "cross_client_auth_account_name";
    private static final String SHARED_PREFS_FILE_NAME = "cross_client_auth";

    /**
     * The result of the last cross-client auth attempt.
     * @return One of the RESULT_ constants, {@code RESULT_NONE} if it has not run yet.
     */
    public static int getCrossClientAuthResult(Context context) {
        // Reads the result saved by the last finished run; RESULT_NONE until one finishes.
        return getSharedPreferences(context).getInt(KEY_LAST_CROSS_CLIENT_AUTH_RESULT, RESULT_NONE);
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SHARED_PREFS_FILE_NAME, 0);
    }

    /**
     * Get the account name that cross-client auth silently authorized us for earlier.
     * @return The email of the account bound to the google login.
     */
    public static String getCrossClientAuthAccountName(Context context) {
        // Throws unless the stored result is RESULT_SUCCESS; GPlusUtils catches this for the
        // not-yet-authorized case.
        if (getSharedPreferences(context).getInt(KEY_LAST_CROSS_CLIENT_AUTH_RESULT, RESULT_NONE)
                != RESULT_SUCCESS) {
            throw new IllegalStateException("There has not been a successful cross-client auth session yet.");
        } else {
            // May still return null when the success had no current person.
            return getSharedPreferences(context).getString(KEY_CROSS_CLIENT_AUTH_ACCOUNT_NAME, null);
        }
    }

    /**
     * Start cross-client auth in background.
     * The default account is tried first, then each google account on the device.
     */
    public static void startCrossClientAuth(Context context) {
        // Has no effect while a run is already in progress.
        CrossClientAuthHandler.getInstance(context).start();
    }

    static void setResultError(Context context, int result) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit()
                .putInt(KEY_LAST_CROSS_CLIENT_AUTH_RESULT, result);
        apply(editor);
    }

    static void setResultSuccess(Context context, String accountName) {
        // Name and result go in one edit, so a listener seeing RESULT_SUCCESS can read the name.
        SharedPreferences.Editor editor = getSharedPreferences(context).edit()
                .putString(KEY_CROSS_CLIENT_AUTH_ACCOUNT_NAME, accountName)
                .putInt(KEY_LAST_CROSS_CLIENT_AUTH_RESULT, RESULT_SUCCESS);
        apply(editor);
    }

    @SuppressLint("NewApi")
    private static void apply(SharedPreferences.Editor editor) {
        // apply writes asynchronously and is missing before Gingerbread, so commit is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public static void registerPreferencesListener(Context context,
            SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getSharedPreferences(context).registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterPreferencesListener(Context context,
            SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * True only for a change to the result key whose new value is success.
     */
    public static boolean isCrossClientAuthSuccess(SharedPreferences prefs, String key) {
        return KEY_LAST_CROSS_CLIENT_AUTH_RESULT.equals(key) &&
               prefs.getInt(key, RESULT_NONE) == RESULT_SUCCESS;
    }
}
