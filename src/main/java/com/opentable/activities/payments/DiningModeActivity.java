/*
 * Activity base that wraps each screen's content so a dining mode bottom bar can slide in under it
 * by animating the content's bottom padding. Content set through setContentView is either nested
 * inside an inflated dining_mode_activity layout or, when the bar fragment already exists, left as
 * is with the view just before the bar used as the padded container. On every onPostResume the
 * state is re-read from DiningModeManager and the intent, and the bar is shown or hidden without
 * animation. Show and hide calls notify an optional EventListener immediately and again when their
 * padding animation ends.
 */
package com.opentable.activities.payments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.opentable.R;
import com.opentable.activities.BaseActivity;
import com.opentable.dataservices.mobilerest.model.user.ReservationHistoryItem;
import com.opentable.dataservices.payments.model.PaymentStatus;
import com.opentable.helpers.ResourceHelper;
import com.opentable.ui.view.RadialGradientDrawable;

public class DiningModeActivity extends BaseActivity {
  
  
  public static final int ANIMATION_DURATION = 200;
  
  public static final String EXTRA_ENABLE_DINING_MODE_UI = "disableDiningMode";
  private boolean diningModeUIEnabled = true;
  
  private ViewGroup diningModeParent;
  private ViewGroup contentParent;
  private DiningModeBottomBar diningModeBottomBar;
  private ValueAnimator animator;
  private int barHeight;

  protected EventListener eventListener;

  @Override
  public void setContentView(int layoutResID) {
    // Inflating here routes layout resources through the View overload, so they get the same
    // wrapping.
    setContentView(getLayoutInflater().inflate(layoutResID, null));
  }

  @Override
  public void setContentView(View view) {
    // A bar fragment that already exists means the layout carries its own bar, so no wrapper is
    // added.
    if (view != null && getSupportFragmentManager().findFragmentById(R.id.dining_mode_bottom_bar) == null) {
      contentParent = generateLayout();
      contentParent.addView(view);
      // The wrapper, not the caller's view, becomes the window content; the caller's view sits
      // inside its content container.
      super.setContentView(diningModeParent);
    } else {
      super.setContentView(view);
      // In this branch the padded container is located relative to the existing bar fragment.
      contentParent = findContentParent();
    }
  }


  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    if (view != null && getSupportFragmentManager().findFragmentById(R.id.dining_mode_bottom_bar) == null) {
      contentParent = generateLayout();
      contentParent.addView(view, params);
      super.setContentView(diningModeParent);
    } else {
      super.setContentView(view, params);
      contentParent = findContentParent();
    }
  }

  @Override
  protected void onPostResume() {
    super.onPostResume();
    // Re-evaluated on each resume, so a change in dining mode while another screen was in front is
    // reflected on return.
    initDiningModeState();
  }

  private ViewGroup generateLayout() {
    diningModeParent = (ViewGroup)getLayoutInflater().inflate(R.layout.dining_mode_activity, null);
    return (ViewGroup) diningModeParent.findViewById(R.id.dining_mode_activity_content);
  }

  /** Returns the ViewGroup sibling placed directly before the bottom bar, if any. */
  private ViewGroup findContentParent() {
    diningModeBottomBar = (DiningModeBottomBar) getSupportFragmentManager().findFragmentById(R.id.dining_mode_bottom_bar);
    View bar = diningModeBottomBar.getView();
    if (bar != null) {
      ViewGroup parent = (ViewGroup)bar.getParent();
      int numChildren = parent.getChildCount();
      View view;
      View previousView = null;
      for (int i=0;i<numChildren;i++) {
        view = parent.getChildAt(i);
        if (view == bar && previousView instanceof ViewGroup) {
          return (ViewGroup)previousView;
        }
        previousView = view;
      }
    }
    return null;
  }
  
  private void initDiningModeState() {
  	// The UI is disabled when a split action bar is visible or the intent extra is false; a
  	// missing extra counts as enabled.
  	diningModeUIEnabled = !isSplitActionBarShowing() && getIntent().getBooleanExtra(EXTRA_ENABLE_DINING_MODE_UI, true);
  	
    diningModeBottomBar = (DiningModeBottomBar) getSupportFragmentManager().findFragmentById(R.id.dining_mode_bottom_bar);
    barHeight = diningModeBottomBar.getBarHeight();
    DiningModeManager diningMode = DiningModeManager.getInstance();
    if (diningModeUIEnabled && diningMode.isDiningModeActive()) {
      setDiningModeBarFromReservation(diningMode.getCurrentReservation(), diningMode.getCurrentPaymentStatus());
      showDiningModeBar(false);
    } else {
      // Hidden without notifying the listener, so resuming does not report a user-visible hide.
      hideDiningModeBar(false, false);
    }
  }
  
  protected boolean getDiningModeUIEnabled() {
  	return diningModeUIEnabled;
  }
  
  private boolean isSplitActionBarShowing() {
  	final View splitActionBar = findViewById(R.id.bottom_bar); 
  	return splitActionBar != null && splitActionBar.getVisibility() != View.GONE;
  }

  public DiningModeBottomBar getDiningModeBottomBar() {
    return diningModeBottomBar;
  }

  public void setDiningModeEventListener(EventListener listener) {
    eventListener = listener;
  }

  public void setDiningModeBarFromReservation(ReservationHistoryItem res, PaymentStatus paymentStatus) {
    if (res != null) {
      // A null payment status is treated as UNKNOWN, which yields the "now dining" message pair.
      PaymentStatus.PaymentState state = paymentStatus != null ? paymentStatus.getPaymentState() : PaymentStatus.PaymentState.UNKNOWN;

      String restaurantName;
      if (res.getRestaurant() == null)
      {
        restaurantName = "";
      }
      else
      {
        restaurantName = res.getRestaurant().getName();
      }
      String msg;
      String subMsg;
      // Pending, done and externally closed tickets all count as paid and get the thank-you pair;
      // every other state asks the diner to tap to pay.
      if (state == PaymentStatus.PaymentState.PAYMENT_PENDING || state == PaymentStatus.PaymentState.PAYMENT_DONE || state == PaymentStatus.PaymentState.TICKET_CLOSED_EXTERNALLY) {
        msg = getString(R.string.thanks_for_dining_at, restaurantName);
        subMsg = getString(R.string.paid_with_opentable);
      } else {
        msg = getString(R.string.now_dining_at, restaurantName);
        subMsg = getString(R.string.tap_to_see_how_to_pay);
      }
      diningModeBottomBar.setDiningModeMessage(msg, subMsg);
    }
  }


  //
  // Slide methods
  //
  public void showDiningModeBar(boolean animated) {
    // Nothing happens when the UI is disabled or no content container was found.
    if (diningModeUIEnabled && contentParent != null) {
      if (animator != null) {
        // Cancelling first keeps two padding animations from writing the same padding; Android's
        // cancel also fires the old animator's end callback.
        animator.cancel();
      }
      if (animated) {
        // The evaluator writes each interpolated value straight into the bottom padding, from 0 up
        // to the bar height over 200 ms.
        animator = ValueAnimator.ofObject(PaddingEvaluator.BOTTOM(contentParent), 0, barHeight).setDuration(ANIMATION_DURATION);
        animator.addListener(showListener);
        animator.start();
      } else {
        contentParent.setPadding(contentParent.getPaddingLeft(), contentParent.getPaddingTop(), contentParent.getPaddingRight(), barHeight);
      }
      diningModeBottomBar.show(animated);
      if (eventListener != null) {
        eventListener.onShowDiningModeBar(diningModeBottomBar, animated);
      }
    }
  }


  public void hideDiningModeBar(boolean animated) {
    hideDiningModeBar(animated, true);
  }

  /**
   * Unlike showing, hiding ignores diningModeUIEnabled, so a bar can always be removed; notify
   * only suppresses the immediate callback, not the animation-end one.
   */
  private void hideDiningModeBar(boolean animated, boolean notify) {
    if (contentParent != null) {
      if (animator != null) {
        animator.cancel();
      }
      if (animated) {
        animator = ValueAnimator.ofObject(PaddingEvaluator.BOTTOM(contentParent), barHeight, 0).setDuration(ANIMATION_DURATION);
        animator.addListener(hideListener);
        animator.start();
      } else {
        contentParent.setPadding(contentParent.getPaddingLeft(), contentParent.getPaddingTop(), contentParent.getPaddingRight(), 0);
      }
      diningModeBottomBar.hide(animated, true);
      if (notify && eventListener != null) {
        eventListener.onHideDiningModeBar(diningModeBottomBar, animated);
      }
    }
  }

  public void openDiningMode() {
    // Never opens from the three listed activity types, and does nothing when the bar supplies no
    // intent for the current state.
    if (diningModeUIEnabled && contentParent != null && !(this instanceof DiningWelcome) && !(this instanceof TableSearch) && !(this instanceof TicketActivity)) {
      Intent intent = diningModeBottomBar.getIntentForDiningState();
      if (intent != null) {
        startActivity(intent);
      }
    }
  }

  //
  // Client methods
  //
  public int getDiningModeAnimationDuration() {
    return ANIMATION_DURATION;
  }

  /**
   * Uses a generic dining mode color background
   */
  protected void useDefaultDiningModeBackground() {
  	//use the first child of the content view of the activity as the target view
  	View target = getWindow().getDecorView().findViewById(android.R.id.content);
  	// The first child of the content frame is the wrapper layout when setContentView wrapped the
  	// content, otherwise the caller's own root view.
  	target = ((ViewGroup)target).getChildAt(0);
  	
  	//Change the regular background to dining mode
  	RadialGradientDrawable bg = createDefaultDiningModeBackground();
  	// Centres the gradient in the target view.
  	bg.setCenter(0.5f, 0.5f);
  	target.setBackground(bg);
  }
  
  public static RadialGradientDrawable createDefaultDiningModeBackground() {
  	return new RadialGradientDrawable(ResourceHelper.getColor(R.color.dining_mode_gradient_start), ResourceHelper.getColor(R.color.dining_mode_gradient_end));
  }

  /** Int evaluator that applies each animated value to the view's bottom padding. */
  private static class PaddingEvaluator extends IntEvaluator {

    static final int BOTTOM = 0;

    private int type = BOTTOM;
    private View v;

    public static PaddingEvaluator BOTTOM(View v) {
      return new PaddingEvaluator(v, BOTTOM);
    }

    public PaddingEvaluator(View v, int type) {
      super();
      this.v = v;
      this.type = type;
    }

    @Override
    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
      int num = super.evaluate(fraction, startValue, endValue);
      int left = v.getPaddingLeft();
      int top = v.getPaddingTop();
      int right = v.getPaddingRight();
      int bottom = v.getPaddingBottom();
      switch (type) {
        case BOTTOM: {
          bottom = num;
          break;
        }
      }
      v.setPadding(left, top, right, bottom);
      return num;
    }
  }

  private Animator.AnimatorListener showListener = new AnimatorListenerAdapter() {

    public void onAnimationEnd(Animator animation) {
      if (eventListener != null) {
        // Fired on natural end and also after a cancel, since Android's cancel calls
        // onAnimationEnd.
        eventListener.onShowDiningModeBarAnimationEnd(diningModeBottomBar);
      }
    }
  };

  private Animator.AnimatorListener hideListener = new AnimatorListenerAdapter() {

    public void onAnimationEnd(Animator animation) {
      if (eventListener != null) {
        eventListener.onHideDiningModeBarAnimationEnd(diningModeBottomBar);
      }
    }
  };

  public interface EventListener {
    public void onShowDiningModeBar(DiningModeBottomBar diningBar, boolean animated);
    public void onHideDiningModeBar(DiningModeBottomBar diningBar, boolean animated);
    public void onShowDiningModeBarAnimationEnd(DiningModeBottomBar bar);
    public void onHideDiningModeBarAnimationEnd(DiningModeBottomBar bar);
  }

  /**
   * No-op implementation, so listeners can override only the callbacks they need.
   */
  public static class EventListenerAdapter implements EventListener {
    public void onShowDiningModeBar(DiningModeBottomBar diningBar, boolean animated) {

    }

    @Override
    public void onHideDiningModeBar(DiningModeBottomBar diningBar, boolean animated) {

    }

    @Override
    public void onShowDiningModeBarAnimationEnd(DiningModeBottomBar bar) {

    }

    @Override
    public void onHideDiningModeBarAnimationEnd(DiningModeBottomBar bar) {

    }
  }
}
