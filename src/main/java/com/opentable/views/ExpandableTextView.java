package com.opentable.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text that shows its first lines (the layout's maxLines) until it is expanded, and all of it
 * then; toggle switches between the two.
 */
public class ExpandableTextView extends AppCompatTextView {

    private final int collapsedMaxLines;
    private boolean expanded;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        collapsedMaxLines = getMaxLines();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void toggle() {
        expanded = !expanded;
        setMaxLines(expanded ? Integer.MAX_VALUE : collapsedMaxLines);
    }
}
