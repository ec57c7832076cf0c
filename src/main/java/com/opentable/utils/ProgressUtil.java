package com.opentable.utils;

import android.app.Dialog;

/**
 * Shows and hides a screen's progress dialog without showing it twice or dismissing one that is
 * not showing.
 */
public final class ProgressUtil {

    private ProgressUtil() {
    }

    public static void ensureProgressDialog(Dialog dialog) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void dismissProgressDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
