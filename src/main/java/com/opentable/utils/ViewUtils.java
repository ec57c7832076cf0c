package com.opentable.utils;

import android.content.res.Resources;

/**
 * View measurement helpers.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    /** Density-independent pixels to whole screen pixels. */
    public static int dpToPixel(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
