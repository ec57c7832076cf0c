package com.opentable.utils;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

/**
 * View helpers.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    /** An action on one value. */
    public interface Function<T> {
        void apply(T t);
    }

    /** Applies the action to the view and to every view beneath it. */
    public static void map(View view, Function<View> action) {
        action.apply(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                map(group.getChildAt(i), action);
            }
        }
    }

    /** Density-independent pixels to whole screen pixels. */
    public static int dpToPixel(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
