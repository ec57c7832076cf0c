/*
 * Scroll listener that fades a scrim over a header as the header scrolls away, and slides a
 * toolbar off the top or back on as the list moves. Each scroll callback re-measures the toolbar
 * and header and decides whether the header is still showing. The toolbar background is
 * transparent while the header shows and solid otherwise. Hide and show run as view property
 * animations whose listeners clear the in-progress flags, so a second animation in the same
 * direction is not started while one runs.
 */
package com.opentable.activities.collections;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.opentable.R;

/**
 * A listener that is responsible for fading the header color of the activity to meet the scroll of the RecyclerView.
 * Will also hide and show the toolbar based on the activity's RecyclerView.
 */
class ToolbarHideListener extends RecyclerView.OnScrollListener {

  private static final long HIDE_ANIM_DURATION = 300;
  private static final Interpolator INTERPOLATOR = new DecelerateInterpolator();
  private final @NonNull Toolbar toolbar;
  private final @NonNull View header;
  private final @NonNull Drawable scrim;
  private final int toolbarBackgroundColor;
  /**
   * Scroll distance accumulated in the current direction only; it is reset to zero whenever the
   * direction reverses.
   */
  private int scrollY;
  private float toolbarHeight;
  private float headerHeight;
  private boolean headerShowing = true;
  private boolean hideInProgress;
  private boolean showInProgress;
  /**
   * Filled by getLocalVisibleRect with the header's on-screen part and reused by the scrim
   * calculation.
   */
  private final Rect headerRect = new Rect();

  ToolbarHideListener(@NonNull Toolbar toolbar, @NonNull View header, @NonNull Drawable scrim) {
    this.toolbar = toolbar;
    this.header = header;
    this.scrim = scrim;
    this.toolbarBackgroundColor = ContextCompat.getColor(toolbar.getContext(), R.color.primary_color);
    scrim.setAlpha(0);
  }

  @Override
  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    toolbarHeight = toolbar.getMeasuredHeight();
    headerHeight = header.getHeight();
    headerShowing = isHeaderShowing(recyclerView);

    if (headerShowing) {
      updateScrimColor();
    }

    toolbar.setBackgroundColor(headerShowing ? 0 : toolbarBackgroundColor);

    // On a direction reversal, stop any running toolbar animation and restart the count, so hiding
    // needs a fresh downward scroll of more than one toolbar height.
    if (dy > 0 && scrollY < 0 || dy < 0 && scrollY > 0) {
      toolbar.animate().cancel();
      scrollY = 0;
    }

    scrollY += dy;

    // Example: toolbar 100 px, header not showing; scrolling down 40 then 70 gives scrollY 110,
    // which exceeds 100 and hides; any upward scroll then resets the count and drives it below
    // zero, which shows it.
    if (headerShowing) {
      showToolbar();
    } else if (scrollY > toolbarHeight && !hideInProgress) {
      hideToolbar();
    } else if (scrollY < 0 && !showInProgress) {
      showToolbar();
    }
  }

  @Override
  public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    toolbarHeight = toolbar.getMeasuredHeight();
    headerHeight = header.getHeight();
    headerShowing = isHeaderShowing(recyclerView);

    updateScrimColor();

    toolbar.setBackgroundColor(headerShowing ? 0 : toolbarBackgroundColor);
  }

  private void updateScrimColor() {
    float headerShownRatioToMakeScrimOpaque = headerHeight - toolbarHeight;
    // Alpha rises as the header's visible height shrinks toward the toolbar height. Example:
    // header 500, toolbar 100, visible 300 gives 1 - (300 - 100) / 400 = 0.5, so alpha 127;
    // visible 500 gives 0 and visible 100 gives 255; results outside 0..1 are clamped.
    float headerVisibleFraction = 1 - (headerRect.height() - toolbarHeight) / headerShownRatioToMakeScrimOpaque;
    int alpha = (int) (Math.min(1, Math.max(0, headerVisibleFraction)) * 255);
    scrim.setAlpha(alpha);
  }

  private boolean isHeaderShowing(RecyclerView recyclerView) {
    // The visible part must be taller than the toolbar and the first item must be at position 0;
    // the cast requires a LinearLayoutManager.
    return header.getLocalVisibleRect(headerRect) && headerRect.height() > toolbarHeight && ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() == 0;
  }

  private final AnimatorListenerAdapter hideListener = new AnimatorListenerAdapter() {

    @Override
    public void onAnimationEnd(Animator animation) {
      hideInProgress = false;
      // GONE is set only when the slide finishes, so the toolbar stays visible while it animates
      // out.
      toolbar.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
      hideInProgress = false;
      if (!showInProgress) {
        showToolbar();
      }
    }
  };

  private final AnimatorListenerAdapter showListener = new AnimatorListenerAdapter() {

    @Override
    public void onAnimationStart(Animator animation) {
      toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
      showInProgress = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
      showInProgress = false;
      if (!hideInProgress) {
        hideToolbar();
      }
    }
  };

  private void hideToolbar() {
    if (toolbar.getVisibility() == View.VISIBLE) {
      hideInProgress = true;
      // Translating by the toolbar's bottom edge moves it fully above its parent's top.
      toolbar.animate()
          .translationY(-toolbar.getBottom())
          .setInterpolator(INTERPOLATOR)
          .setDuration(HIDE_ANIM_DURATION)
          .setListener(hideListener)
          .start();
    }
  }

  private void showToolbar() {
    // The visibility check makes the repeated calls while the header shows do nothing once the
    // toolbar is visible.
    if (toolbar.getVisibility() != View.VISIBLE) {
      showInProgress = true;
      toolbar.animate()
          .translationY(0)
          .setInterpolator(INTERPOLATOR)
          .setDuration(HIDE_ANIM_DURATION)
          .setListener(showListener)
          .start();
    }
  }
}
