/*
 * Keeps an icon in the start compound drawable slot and an optional tint list. Both setters
 * rebuild the relative compound drawables with the top, end and bottom slots unchanged and the
 * start one passed through tint, so the icon and the tint may be set in either order.
 */
package com.opentable.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * A text with an icon before it (the start compound drawable), the icon tinted on demand.
 */
public class TextViewWithIcon extends AppCompatTextView {
    /**
     * Null until setIconTint runs; while null, tint hands icons back unchanged.
     */
    private ColorStateList iconTint;

    public TextViewWithIcon(Context context) {
        super(context);
    }

    public TextViewWithIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewWithIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIconResource(@DrawableRes int iconRes) {
        // Resource id 0 clears the start icon instead of loading one.
        Drawable icon = iconRes != 0 ? ContextCompat.getDrawable(getContext(), iconRes) : null;
        Drawable[] drawables = getCompoundDrawablesRelative();
        // The relative drawables come as start, top, end, bottom; intrinsic bounds size the icon
        // to its own width and height.
        setCompoundDrawablesRelativeWithIntrinsicBounds(tint(icon), drawables[1], drawables[2], drawables[3]);
    }

    public void setIconTint(@ColorRes int colorRes) {
        iconTint = ContextCompat.getColorStateList(getContext(), colorRes);
        Drawable[] drawables = getCompoundDrawablesRelative();
        setCompoundDrawablesRelativeWithIntrinsicBounds(tint(drawables[0]), drawables[1], drawables[2], drawables[3]);
    }

    private Drawable tint(Drawable icon) {
        if (icon == null || iconTint == null) {
            return icon;
        }
        // mutate comes before tinting so other drawables sharing state from the same resource are
        // not tinted too.
        Drawable wrapped = DrawableCompat.wrap(icon.mutate());
        DrawableCompat.setTintList(wrapped, iconTint);
        return wrapped;
    }
}
