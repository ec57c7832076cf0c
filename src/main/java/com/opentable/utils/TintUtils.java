package com.opentable.utils;

import android.graphics.drawable.Drawable;

import android.graphics.Color;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Tints drawables: an icon in one colour.
 */
public class TintUtils {

    /** The drawable (made mutable) tinted in the colour; null stays null. */
    public static Drawable tint(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        Drawable tinted = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(tinted, color);
        return tinted;
    }

    /** Tints a toolbar's navigation, overflow and menu icons white, to stand on a dark header. */
    public static void tintToolbarIcons(Toolbar toolbar) {
        toolbar.setNavigationIcon(tint(toolbar.getNavigationIcon(), Color.WHITE));
        toolbar.setOverflowIcon(tint(toolbar.getOverflowIcon(), Color.WHITE));
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setIcon(tint(menu.getItem(i).getIcon(), Color.WHITE));
        }
    }
}
