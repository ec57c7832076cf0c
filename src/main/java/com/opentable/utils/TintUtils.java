package com.opentable.utils;

import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Colours icons: a tinted copy of a drawable, leaving the shared original (and every other user of
 * the same resource) as it was.
 */
public final class TintUtils {

    private TintUtils() {
    }

    public static Drawable tint(Drawable drawable, int color) {
        Drawable tinted = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(tinted, color);
        return tinted;
    }
}
