package com.opentable.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.material.appbar.AppBarLayout;

/**
 * A screen with a collapsing toolbar does not make room for the soft keyboard by itself: when the
 * visible part of the window shrinks by more than a quarter (the keyboard came up), the app bar is
 * collapsed so that the field being typed in stays in sight.
 */
public final class CollapsingToolbarAdjustResizeWorkaroundHelper {

    private CollapsingToolbarAdjustResizeWorkaroundHelper() {
    }

    public static void assistActivity(Activity activity, AppBarLayout appBarLayout) {
        View content = activity.findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int fullHeight;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                content.getWindowVisibleDisplayFrame(visible);
                int height = visible.height();
                fullHeight = Math.max(fullHeight, height);
                if (height < fullHeight * 3 / 4) {
                    appBarLayout.setExpanded(false, true);
                }
            }
        });
    }
}
