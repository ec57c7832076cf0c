package com.opentable.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;

/**
 * A NestedScrollView whose descendants tagged "sticky" stay pinned at its top once scrolled past,
 * while sticking is on (the restaurant profile turns it on while its time slots are shown).
 */
public class StickyNestedScrollView extends NestedScrollView {
    public static final String STICKY_TAG = "sticky";

    private boolean shouldStick;

    public StickyNestedScrollView(Context context) {
        super(context);
    }

    public StickyNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setShouldStick(boolean shouldStick) {
        this.shouldStick = shouldStick;
        updateStickyViews();
    }

    public boolean getShouldStick() {
        return shouldStick;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateStickyViews();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateStickyViews();
    }

    /** Moves each sticky view down by how far its top has been scrolled above this view's top. */
    private void updateStickyViews() {
        if (getChildCount() > 0) {
            updateStickyViews(getChildAt(0), 0);
        }
    }

    private void updateStickyViews(View view, int parentTop) {
        int top = parentTop + view.getTop();
        if (STICKY_TAG.equals(view.getTag())) {
            int scrolledPast = getScrollY() - top;
            view.setTranslationY(shouldStick && scrolledPast > 0 ? scrolledPast : 0);
            view.setElevation(shouldStick && scrolledPast > 0 ? 1f : 0f);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                updateStickyViews(group.getChildAt(i), top);
            }
        }
    }
}
