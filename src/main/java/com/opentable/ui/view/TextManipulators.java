package com.opentable.ui.view;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Builders of styled text.
 */
public final class TextManipulators {

	private TextManipulators() {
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
