package com.opentable.utils.notch;

import android.view.View;

/**
 * Hands a view's window insets to a listener, once: the listener adds them to its layout.
 */
public final class NotchUtils {
    private NotchUtils() {
    }

    public static void requestNotchInsets(final View root, final NotchListener listener) {
        root.setOnApplyWindowInsetsListener((view, insets) -> {
            view.setOnApplyWindowInsetsListener(null);
            listener.onNotchInsetsAvailable(view, insets);
            return insets;
        });
        root.requestApplyInsets();
    }
}
