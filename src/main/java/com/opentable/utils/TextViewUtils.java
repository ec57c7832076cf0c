package com.opentable.utils;

import android.util.TypedValue;
import android.widget.TextView;

/**
 * Helpers for laying out text views.
 */
public final class TextViewUtils {
    private TextViewUtils() {
    }

    /**
     * Spaces the view's lines {@code lineHeightDp} apart, whatever its font size.
     */
    public static void setLineHeight(TextView textView, int lineHeightDp) {
        float lineHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lineHeightDp,
                textView.getResources().getDisplayMetrics());
        int fontHeight = textView.getPaint().getFontMetricsInt(null);
        textView.setLineSpacing(lineHeight - fontHeight, 1f);
    }
}
