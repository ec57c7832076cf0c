/*
 * Writes debug messages and throwables to the platform log under one fixed tag.
 */
package com.opentable.utils;

/**
 * The app's log, tagged "OpenTable".
 */
public class Log {
    private static final String TAG = "OpenTable";

    public static void d(String message) {
        // String.valueOf turns a null message into the text "null".
        android.util.Log.d(TAG, String.valueOf(message));
    }

    public static void d(Throwable error) {
        // The error's text is the message, and its stack trace is attached.
        android.util.Log.d(TAG, String.valueOf(error), error);
    }
}
