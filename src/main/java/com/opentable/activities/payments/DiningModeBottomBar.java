/*
 * A fragment that shows a bar at the bottom of the screen with one or two lines of text, or with a
 * content layout named in its XML attributes instead. onInflate reads those attributes, and
 * onCreateView builds the views from them and gives the content area a gradient background. When
 * no custom layout is given, tapping the bar logs analytics and opens a screen chosen from the
 * current reservation's dining and payment state. show and hide slide the whole view by the bar
 * height and use the user-visible hint as their shown/hidden flag. When the content area is a
 * ViewAnimator, the child-switching methods install or clear the in/out animations before each
 * switch.
 */
package com.opentable.activities.payments;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.opentable.R;
import com.opentable.analytics.adapters.PaymentsAnalyticsAdapter;
import com.opentable.dataservices.mobilerest.model.user.ReservationHistoryItem;
import com.opentable.dataservices.payments.model.PaymentStatus;
import com.opentable.models.Reservation;
import com.opentable.models.User;
import com.opentable.models.providers.UserProvider;
import com.opentable.ui.view.RadialGradientDrawable;

public class DiningModeBottomBar extends Fragment {

    private PaymentsAnalyticsAdapter analytics;
    private ViewAnimator content;
    private TextView line1;
    private TextView line2;
    private int barHeight;
    /**
     * Slide duration in milliseconds for show and hide; onInflate replaces it when the host is a
     * DiningModeActivity.
     */
    private int animationDuration = 200;
    /**
     * Alpha given to the shadow view in dark mode.
     */
    private static final float LOW_ALPHA = .25f;
    /**
     * Layout resource from XML; 0 keeps the default two-line layout and installs the default tap
     * handler.
     */
    private int contentLayout;
    private boolean darkMode = false;
    private Drawable background;

    private Animation inAnim;
    private Animation outAnim;

    /**
     * Records the tap, then starts the activity picked by getIntentForDiningState; with no
     * reservation or no signed-in email the intent is null and nothing starts.
     */
    private View.OnClickListener defaultOnClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            analytics.tapToast();
            Intent intent = getIntentForDiningState();
            if (intent != null)
                startActivity(intent);
        }
    };

    @Override
    public void onInflate(final Context context, final AttributeSet attrs, final Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
        // Indexes 0, 1 and 2 are positions in the styleable array (content layout, background
        // drawable, dark mode), so they follow the attribute order of that styleable.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DiningModeBottomBar);
        contentLayout = a.getResourceId(0, 0);
        darkMode = a.getBoolean(2, false);
        background = a.getDrawable(1);
        // The TypedArray must not be read after recycle, so every value is copied out first.
        a.recycle();
        // onInflate only runs when the fragment comes from a layout tag, so a fragment added in
        // code keeps the defaults.
        if (context instanceof DiningModeActivity) {
            animationDuration = ((DiningModeActivity) context).getDiningModeAnimationDuration();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Created here because the default click and show() both use it.
        analytics = new PaymentsAnalyticsAdapter(getActivity());

        final View v = inflater.inflate(R.layout.dining_mode_bottom_bar, container, false);
        // A custom layout replaces the placeholder's default children and is attached straight
        // into it.
        if (contentLayout != 0) {
            final ViewGroup contentParent = (ViewGroup) v.findViewById(R.id.dining_mode_bar_content);
            contentParent.removeAllViews();
            inflater.inflate(contentLayout, contentParent, true);
        }

        // The distance show and hide slide the bar, so it starts and ends just off the bottom
        // edge.
        barHeight = getResources().getDimensionPixelSize(R.dimen.dining_mode_bottom_bar_height);

        final View contentParent = v.findViewById(R.id.dining_mode_bar_content);
        // content stays null when the container is not a ViewAnimator, and the null-checked
        // methods below then do nothing.
        if (contentParent instanceof ViewAnimator) {
            content = (ViewAnimator) contentParent;
        }

        // content is this same view when it is a ViewAnimator, so an XML background set below
        // replaces this gradient.
        final RadialGradientDrawable bg = DiningModeActivity.createDefaultDiningModeBackground();
        bg.setCenter(0.45f, 0.5f);
        bg.setRadiusWidthPercent(1.5f);
        contentParent.setBackground(bg);

        // These may be null; setDiningModeMessage and setEnabled skip a null line.
        line1 = (TextView) v.findViewById(android.R.id.text1);
        line2 = (TextView) v.findViewById(android.R.id.text2);

        if (darkMode) {
            final View shadow = v.findViewById(R.id.shadow);
            if (shadow != null) {
                shadow.setAlpha(LOW_ALPHA);
            }
        }

        if (background != null && content != null) {
            content.setBackground(background);
        }

        if (contentLayout == 0) {
            // set default on click for default (reservation)
            setOnClickListener(defaultOnClick);
        }

        // Stored only; installAnimations applies them to content when an animated switch is
        // requested.
        setAnimations(
                AnimationUtils.loadAnimation(v.getContext(), R.anim.slide_in_up),
                AnimationUtils.loadAnimation(v.getContext(), R.anim.slide_out_up));
        return v;
    }

    public void setAnimations(final Animation in, final Animation out) {
        inAnim = in;
        outAnim = out;
    }

    public void setDiningModeMessage(final CharSequence message, final CharSequence subMessage) {
        if (line1 != null) {
            line1.setText(message);
        }
        if (line2 != null) {
            if (TextUtils.isEmpty(subMessage)) {
                line2.setVisibility(View.GONE);
                line1.setTextAppearance(getActivity(), R.style.dining_mode_bottom_bar_1line);
            } else {
                line2.setText(subMessage);
                line2.setVisibility(View.VISIBLE);
                line1.setTextAppearance(getActivity(), R.style.dining_mode_bottom_bar_2line);
            }
        }
    }

    public int getBarHeight() {
        return barHeight;
    }

    /**
     * Clickability follows the listener, so passing null also makes the bar unclickable.
     */
    public void setOnClickListener(final View.OnClickListener l) {
        if (content != null) {
            content.setOnClickListener(l);
            content.setClickable(l != null);
        }
    }

    public void setBackgroundResource(final int resourceId) {
        content.setBackgroundResource(resourceId);
    }

    /**
     * Builds a Reservation only when both a current reservation and the user's email exist;
     * without one it returns null, otherwise it returns an intent for one of four screens.
     */
    public Intent getIntentForDiningState() {
        final DiningModeManager diningMode = DiningModeManager.getInstance();
        final ReservationHistoryItem res = diningMode.getCurrentReservation();
        final PaymentStatus.PaymentState state;
        final PaymentStatus paymentStatus = diningMode.getCurrentPaymentStatus();
        // A missing payment status counts as UNKNOWN, which matches none of the specific states
        // below.
        if (paymentStatus != null) {
            state = paymentStatus.getPaymentState();
        } else {
            state = PaymentStatus.PaymentState.UNKNOWN;
        }

        Intent intent = null;
        final Reservation reservation;
        final User user = UserProvider.get();
        final String email;
        if (user != null) {
            email = user.getEmail();
        } else {
            email = null;
        }

        if (res != null && email != null) {
            reservation = Reservation.createFromJsonResponseObject(res, email);
        } else {
            reservation = null;
        }

        if (reservation != null) {
            // Until the welcome has been shown, every state leads to DiningWelcome.
            if (diningMode.hasShownWelcome()) {
                // The order matters: payment states come first, and an existing ticket goes to
                // CheckDetail before the seated-too-long check can send the user to TableSearch;
                // for example a null status and not seated too long ends at DiningWelcome.
                if (state == PaymentStatus.PaymentState.PAYMENT_PENDING ||
                        state == PaymentStatus.PaymentState.PAYMENT_DONE ||
                        state == PaymentStatus.PaymentState.TICKET_CLOSED_EXTERNALLY) {
                    intent = ConfirmPayment.start(getActivity(), reservation, null);
                } else if (state == PaymentStatus.PaymentState.TICKET_FOUND) {
                    intent = CheckDetail.start(getActivity(), reservation);
                } else if (state == PaymentStatus.PaymentState.TICKET_NOT_FOUND || diningMode.hasBeenSeatedTooLong()) {
                    intent = TableSearch.start(getActivity(), reservation);
                } else {
                    // any other state goes to the DiningWelcome screen
                    intent = DiningWelcome.start(getActivity());
                }
            } else {
                intent = DiningWelcome.start(getActivity());
            }
        }

        return intent;
    }

    /**
     * Acts only while the hint is false, so repeated calls neither log nor animate twice; the
     * animated path moves the view to barHeight below and makes it visible in the start action,
     * then slides it to 0.
     */
    void show(final boolean animated) {
        if (!getUserVisibleHint()) {
            analytics.seeToast();
            final View view = getView();
            if (view != null) {
                if (animated) {
                    view.animate().translationY(0)
                            .withStartAction(new Runnable() {
                                @Override
                                public void run() {
                                    view.setTranslationY(barHeight);
                                    view.setVisibility(View.VISIBLE);
                                    // Set when the slide starts, so a second show during the
                                    // animation is ignored.
                                    setUserVisibleHint(true);
                                }
                            })
                            .setDuration(animationDuration)
                            .start();
                } else {
                    view.setVisibility(View.VISIBLE);
                    setUserVisibleHint(true);
                }
            }
        }
    }

    /**
     * force lets hide run even when the hint already says hidden; the view is marked GONE and the
     * hint cleared only after the slide ends.
     */
    void hide(final boolean animated, final boolean force) {
        if (getUserVisibleHint() || force) {
            final View view = getView();
            if (view != null) {
                if (animated) {
                    view.animate().translationY(barHeight)
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    view.setVisibility(View.GONE);
                                    setUserVisibleHint(false);
                                }
                            })
                            .setDuration(animationDuration)
                            .start();
                } else {
                    view.setVisibility(View.GONE);
                    setUserVisibleHint(false);
                }
            }
        }
    }

    /**
     * ViewAnimator uses whichever animations are set at switch time, so they are installed or
     * cleared on each call.
     */
    public void showNext(final boolean animated) {
        if (content != null) {
            if (animated) {
                installAnimations();
            } else {
                clearAnimations();
            }
            content.showNext();
        }
    }

    public void showPrevious(final boolean animated) {
        if (content != null) {
            if (animated) {
                installAnimations();
            } else {
                clearAnimations();
            }
            content.showPrevious();
        }
    }

    /**
     * ViewAnimator wraps an index past the end to 0 and a negative one to the last child.
     */
    public void setDisplayedChild(final int child, final boolean animated) {
        if (content != null) {
            if (animated) {
                installAnimations();
            } else {
                clearAnimations();
            }
            content.setDisplayedChild(child);
        }
    }

    /**
     * Returns 0, the first child's index, when there is no ViewAnimator.
     */
    public int getDisplayedChild() {
        return content != null ? content.getDisplayedChild() : 0;
    }

    public void addChildView(final View child) {
        if (content != null) {
            content.addView(child);
        }
    }

    public ViewGroup getViewGroup() {
        return content != null ? content : null;
    }

    public void addChildView(final View child, final int index) {
        if (content != null) {
            content.addView(child, index);
        }
    }

    /**
     * Dropping the line references makes later message and enable calls skip them.
     */
    public void removeChildren() {
        line1 = null;
        line2 = null;
        content.removeAllViews();
    }

    private void installAnimations() {
        if (content != null) {
            content.setInAnimation(inAnim);
            content.setOutAnimation(outAnim);
        }
    }

    private void clearAnimations() {
        if (content != null) {
            content.setInAnimation(null);
            content.setOutAnimation(null);
        }
    }

    /**
     * Enabling also makes the bar clickable, whether or not a listener is set.
     */
    public void setEnabled(final boolean enabled) {
        content.setClickable(enabled);
        if (line1 != null) {
            line1.setEnabled(enabled);
        }
        if (line2 != null) {
            line2.setEnabled(enabled);
        }
    }
}
