/*
 * Dialog that asks the user to opt in to SMS, driven by a SmsToggleContract presenter through
 * MVPDialogFragment. The arguments carry a display mode, an anonymous flag and a priority-seating
 * flag. instantiatePresenter reads them and builds a SmsTogglePresenter for immediate updates,
 * with events reported through AnalyticsWrapper. Button taps go to the presenter, and the
 * SmsToggleContract.View methods below are what the presenter can call back; the compact, extended
 * and delegate modes throw. On each resume the window is sized for landscape and the texts are
 * set, and on dismissal the holder fragments and the activity are told.
 */
package com.opentable.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.opentable.OpenTableApplication;
import com.opentable.activities.profile.SmsToggleContract;
import com.opentable.activities.profile.SmsTogglePresenter;
import com.opentable.analytics.adapters.PromptOpenTableAnalyticsAdapter;
import com.opentable.dataservices.adapter.UserUpdateAdapter;
import com.opentable.helpers.HtmlHelper;
import com.opentable.helpers.ReservationStringResolver;
import com.opentable.helpers.UserDetailManager;
import com.opentable.mvp.MVPDialogFragment;
import com.stripe.android.R;

import java.util.List;

public class SmsDialog extends MVPDialogFragment<SmsToggleContract.Presenter>
        implements SmsToggleContract.View {

    /**
     * Argument keys, written by newInstance and read by readArgs.
     */
    public static final String ANONYMOUS = "anonymous";
    public static final String DIALOG_MODE = "dialog_mode";
    public static final String PRIORITY_SEATING = "priority_seating";

    public interface OnDismissListener {
        void onDismiss(SmsDialog smsDialog);
    }

    public interface ListenerHolder {
        OnDismissListener getDismissListener();
    }

    /**
     * View references stay null until onCreateView, which is why the methods that touch them check
     * for null.
     */
    public TextView positiveButton;
    public TextView negativeButton;
    public TextView learnMoreText;
    public TextView showMoreButton;
    public TextView showLessButton;
    public View divider;

    public TextView messageText;

    /**
     * Filled from the arguments by readArgs.
     */
    public String dialogMode;
    public boolean anonymous;
    public boolean prioritySeating;

    /**
     * A null Boolean is stored as false, so readArgs always gets a definite value.
     */
    public static SmsDialog newInstance(final String dialogMode, final Boolean anonymous, final Boolean prioritySeating) {
        final SmsDialog dialog = new SmsDialog();
        final Bundle args = new Bundle();
        args.putString(DIALOG_MODE, dialogMode);
        args.putBoolean(ANONYMOUS, anonymous == null ? false : anonymous);
        args.putBoolean(PRIORITY_SEATING, prioritySeating == null ? false : prioritySeating);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * LinkMovementMethod makes the links in the HTML learn-more text respond to taps.
     */
    public void setLinksClickable() {
        if (learnMoreText != null) {
            learnMoreText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate so it is in place before the dialog is built.
        setStyle(STYLE_NO_TITLE, 2131951627);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Running this on every resume reapplies the width after rotation and refreshes the texts.
        setSize();
        setMessageText();
    }

    public final void setSize() {
        // Portrait leaves the window at its default size.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            final Window window = getDialog().getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            final int dialogWidth = 560;
            // densityDpi / 160 is the dp-to-pixel scale; at 480 dpi it is 3.0, so 560 dp becomes
            // 1680 px.
            final float densityDpi = getResources().getDisplayMetrics().densityDpi / 160f;
            final int width = (int) (densityDpi * dialogWidth);
            wlp.width = width;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setAttributes(wlp);
        }
    }

    public final void setMessageText() {
        if (messageText != null) {
            final ReservationStringResolver stringResolver = ReservationStringResolver.INSTANCE;
            // The message resource depends on the prioritySeating argument.
            final int message = stringResolver.getSmsDialogMessage(prioritySeating);
            messageText.setText(message);
        }
        if (learnMoreText != null) {
            final HtmlHelper htmlHelper = new HtmlHelper();
            // The learn-more string is HTML and is parsed to styled text before display.
            final SpannableString string = new SpannableString(htmlHelper.fromHtml(ReservationStringResolver.INSTANCE.getSmsLearnMore()));
            learnMoreText.setText(string);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(2131558948, container, false);
        positiveButton = view.findViewById(R.id.positive_button);
        // Taps are forwarded to the presenter, which decides what happens next.
        positiveButton.setOnClickListener(v -> getPresenter().tapAllow());
        negativeButton = view.findViewById(R.id.negative_button);
        negativeButton.setOnClickListener(v -> getPresenter().tapMaybeLater());
        learnMoreText = (TextView) view.findViewById(R.id.learn_more_text);
        divider = view.findViewById(R.id.divider);
        showMoreButton = (TextView) view.findViewById(R.id.show_more);
        // Show more and show less switch the same expanded state, in opposite directions.
        showMoreButton.setOnClickListener(v -> expand(true));
        showLessButton = (TextView) view.findViewById(R.id.show_less);
        showLessButton.setOnClickListener(v -> expand(false));
        messageText = (TextView) view.findViewById(R.id.message);
        return view;
    }

    /**
     * true shows learn-more, show-less and the divider and hides show-more; false does the
     * reverse. The initial state comes from the layout.
     */
    public final void expand(final boolean expand) {
        if (learnMoreText != null) {
            learnMoreText.setVisibility(expand ? View.VISIBLE : View.GONE);
        }
        if (showLessButton != null) {
            showLessButton.setVisibility(expand ? View.VISIBLE : View.GONE);
        }
        if (showMoreButton != null) {
            showMoreButton.setVisibility(expand ? View.GONE : View.VISIBLE);
        }
        if (divider != null) {
            divider.setVisibility(expand ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Without arguments the fields keep their defaults: null mode and both flags false.
     */
    public final void readArgs() {
        final Bundle args = getArguments();
        if (args != null) {
            dialogMode = args.getString(DIALOG_MODE);
            anonymous = args.getBoolean(ANONYMOUS);
            prioritySeating = args.getBoolean(PRIORITY_SEATING, false);
        }
    }

    /**
     * Each event creates a fresh PromptOpenTableAnalyticsAdapter and reports one prompt action;
     * the shown event uses the prompt name "Sms Opt in".
     */
    public static class AnalyticsWrapper implements SmsToggleContract.Analytics {
        @Override
        public void showOptinDialog() {
            final PromptOpenTableAnalyticsAdapter adapter =
                    new PromptOpenTableAnalyticsAdapter();
            adapter.sawPrompt("Sms Opt in");
        }

        @Override
        public void tapMaybeLater() {
            final PromptOpenTableAnalyticsAdapter adapter =
                    new PromptOpenTableAnalyticsAdapter();
            adapter.tapMaybeLater();
        }

        @Override
        public void tapAllow() {
            final PromptOpenTableAnalyticsAdapter adapter =
                    new PromptOpenTableAnalyticsAdapter();
            adapter.tapAllow();

        }

        @Override
        public void dismiss() {
            final PromptOpenTableAnalyticsAdapter adapter =
                    new PromptOpenTableAnalyticsAdapter();
            adapter.dismiss();

        }
    }

    @Override
    public SmsToggleContract.Presenter instantiatePresenter() {
        // readArgs runs first so dialogMode and anonymous are set before they go into the builder.
        readArgs();
        final SmsTogglePresenter.Builder builder = new SmsTogglePresenter.Builder();
        builder.setAnalytics(new AnalyticsWrapper());
        builder.setUserUpdateAdapter(new UserUpdateAdapter());
        // "immediate" is passed as the presenter's update mode.
        builder.setUpdateMode("immediate");
        builder.setDisplayMode(dialogMode);
        builder.setAnonymous(anonymous);
        builder.setUserDetailManager(UserDetailManager.get());
        builder.setSharedPreferences(OpenTableApplication.getSharedPreferences());
        return builder.build();
    }

    @Override
    public void endUpdate() {
        // The parent fragment, if any, receives request code 1 with RESULT_OK. A dialog with no
        // parent fragment only dismisses.
        Fragment fragment = getParentFragment();
        if (fragment != null) {
            fragment.onActivityResult(1, Activity.RESULT_OK, null);
        }
        // dismissAllowingStateLoss avoids the exception a plain dismiss throws after the state has
        // been saved.
        dismissAllowingStateLoss();
    }

    @Override
    public void startUpdate() {

    }

    /**
     * This mode and the two below throw, so this view can only be used with presenter flows that
     * never call them.
     */
    @Override
    public void setCompactMode() {
        throw new UnsupportedOperationException("setCompactMode not supported for SmsLearnMoreDialog");
    }

    @Override
    public void setExtendedMode(final boolean shouldReset) {
        throw new UnsupportedOperationException("setExtendedMode not supported for SmsLearnMoreDialog");
    }

    @Override
    public void delegateSmsOptIn(final boolean isOptIn) {
        throw new UnsupportedOperationException("delegateSmsOptIn not supported for SmsLearnMoreDialog");
    }

    @Override
    public void setOptInDialogMode() {
        // Opt-in mode swaps the negative button's label and reveals the positive button.
        if (negativeButton != null) {
            negativeButton.setText(2131886843);
        }
        if (positiveButton != null) {
            positiveButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dismissDialog() {
        // The presenter is told about the dismissal before the dialog is closed.
        getPresenter().dismiss();
        dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Every path that closes the dialog ends here, including endUpdate and dismissDialog, so
        // listeners hear about each dismissal.
        super.onDismiss(dialog);
        notifyDismissListeners();
    }

    /**
     * Holder fragments are notified first, in fragment manager order, then the activity; a missing
     * or finishing activity means no one is notified.
     */
    public final void notifyDismissListeners() {
        final FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            final List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();

            if (fragments != null && fragments.size() > 0) {
                for (final Fragment fragment : fragments) {
                    if (fragment instanceof ListenerHolder) {
                        final OnDismissListener onDismissListener = ((ListenerHolder) fragment).getDismissListener();
                        if (onDismissListener != null) {
                            onDismissListener.onDismiss(this);
                        }
                    }
                }
            }

            if (activity instanceof ListenerHolder) {
                final OnDismissListener onDismissListener = ((ListenerHolder) activity).getDismissListener();
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(this);
                }
            }
        }
    }
}
