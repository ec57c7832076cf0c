package com.opentable.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * A wheel of strings (its displayed values), whose value is the index of the string picked.
 */
public class StringPicker extends NumberPicker {

    public StringPicker(Context context) {
        super(context);
    }

    public StringPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
