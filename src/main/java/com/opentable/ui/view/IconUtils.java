package com.opentable.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Icon glyphs (string resources named icon_*) set before or after a text.
 */
public class IconUtils {

    /**
     * @return "{icon} text", the icon in the given colour
     */
    public static SpannableString prependIconResourceToText(Context context, int iconRes, CharSequence text, int color) {
        return prependIconResourceToText(context, iconRes, text, ColorStateList.valueOf(color));
    }

    /**
     * @return "{icon} text", the icon in the given colours (they follow the view's state)
     */
    public static SpannableString prependIconResourceToText(Context context, int iconRes, CharSequence text, ColorStateList colors) {
        String icon = context.getString(iconRes);
        SpannableString result = new SpannableString(icon + " " + text);
        result.setSpan(new TextAppearanceSpan(null, 0, 0, colors, null), 0, icon.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }

    /**
     * @return "text {icon}"
     */
    public static SpannableString appendIcon(Context context, int iconRes, CharSequence text) {
        return new SpannableString(text + " " + context.getString(iconRes));
    }

    /**
     * Sets the icon before the view's present text.
     */
    public static void prependIcon(int iconRes, int color, TextView view) {
        String icon = view.getContext().getString(iconRes);
        SpannableString result = new SpannableString(icon + " " + view.getText());
        result.setSpan(new ForegroundColorSpan(color), 0, icon.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(result);
    }

    /**
     * Sets drawables at the start and end of the view (0 for none), tinted in the given colour.
     */
    public static void setIconDrawables(TextView view, int startRes, int endRes, int color) {
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(tinted(view.getContext(), startRes, color), null,
                tinted(view.getContext(), endRes, color), null);
    }

    private static Drawable tinted(Context context, int res, int color) {
        if (res == 0) {
            return null;
        }
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, res).mutate());
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }
}
