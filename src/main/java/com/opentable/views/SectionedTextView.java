package com.opentable.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A block of text in sections, one paragraph a line of the text, as a restaurant's terms or card
 * policy come.
 */
public class SectionedTextView extends AppCompatTextView {

    public SectionedTextView(Context context) {
        super(context);
    }

    public SectionedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
