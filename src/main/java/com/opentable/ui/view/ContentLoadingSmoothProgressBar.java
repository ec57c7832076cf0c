package com.opentable.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.ContentLoadingProgressBar;

/**
 * An indeterminate progress bar that shows only when loading lasts long enough to be noticed, and
 * once shown stays long enough not to flash (show() and hide() of ContentLoadingProgressBar).
 */
public class ContentLoadingSmoothProgressBar extends ContentLoadingProgressBar {

    public ContentLoadingSmoothProgressBar(Context context) {
        this(context, null);
    }

    public ContentLoadingSmoothProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
