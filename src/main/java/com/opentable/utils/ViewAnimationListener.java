package com.opentable.utils;

import android.view.View;
import android.view.animation.Animation;

/**
 * Animation listener that applies a final visibility and moves focus once the animation ends.
 */
public class ViewAnimationListener implements Animation.AnimationListener {

    private View view;
    private final int endVisibility;
    private final View viewToFocus;

    /**
     * Listener that updates a view's visibility and focus when the animation ends.
     * @param view to animate
     * @param endVisibility when animation is done
     * @param viewToFocus when animation is done
     */
    public ViewAnimationListener(View view, int endVisibility, View viewToFocus) {
        this.view = view;
        this.endVisibility = endVisibility;
        this.viewToFocus = viewToFocus;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setVisibility(endVisibility);
        // viewToFocus is dereferenced without a check, so a non-null view must be passed.
        viewToFocus.requestFocus();
    }

    /**
     * Repeat and start need no action; all the work happens at the end.
     */
    @Override
    public void onAnimationRepeat(Animation animation) {
        // nothing
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // nothing
    }
}
