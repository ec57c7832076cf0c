package com.opentable.ui.view;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

/**
 * Styling of parts of a text.
 */
public final class TextManipulators {

    private TextManipulators() {
    }

    /** The text with the first occurrence of the substring in bold. */
    public static CharSequence boldSubstring(String text, String substring) {
        SpannableString styled = new SpannableString(text);
        int start = substring == null || substring.isEmpty() ? -1 : text.indexOf(substring);
        if (start >= 0) {
            styled.setSpan(new StyleSpan(Typeface.BOLD), start, start + substring.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return styled;
    }

    /** The first text in the first colour, a space, then the second text in the second colour. */
    public static CharSequence getTwoColoredText(String first, int firstColor, String second, int secondColor) {
        SpannableStringBuilder text = new SpannableStringBuilder(first);
        text.setSpan(new ForegroundColorSpan(firstColor), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.append(' ');
        int start = text.length();
        text.append(second);
        text.setSpan(new ForegroundColorSpan(secondColor), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }
}
