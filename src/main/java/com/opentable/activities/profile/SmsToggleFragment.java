/*
 * Shows an SMS opt-in switch and connects it to an SmsTogglePresenter built from the fragment
 * arguments. newInstance packs the options into a Bundle, and readArgs unpacks them when the
 * presenter is created, taking a default from CountryHelper when no start value was given. The
 * presenter then picks compact or extended layout, and each switch change reaches it through the
 * listener set in onActivityCreated. The fragment keeps the last value in smsOptIn and shows an
 * error look while setError is on.
 */
package com.opentable.activities.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.opentable.OpenTableApplication;
import com.opentable.R;
import com.opentable.dataservices.adapter.UserUpdateAdapter;
import com.opentable.helpers.AlertHelper;
import com.opentable.helpers.CountryHelper;
import com.opentable.helpers.HtmlHelper;
import com.opentable.helpers.ReservationStringResolver;
import com.opentable.helpers.UserDetailManager;
import com.opentable.mvp.MVPFragment;

public class SmsToggleFragment extends MVPFragment<SmsToggleContract.Presenter>
    implements SmsToggleContract.View {

  private static final String DISPLAY_MODE = "DISPLAY_MODE";
  private static final String UPDATE_MODE = "UPDATE_MODE";
  private static final String INITIAL_STATE = "INITIAL_STATE";
  private static final String ANONYMOUS = "ANONYMOUS";
  private static final String IS_ONLINE_WAITLIST = "IS_ONLINE_WAITLIST";
  private static final String IS_PRIORITY_SEATING = "IS_PRIORITY_SEATING";
  private static final String IS_REST_REF = "IS_REST_REF";
  /**
   * Marker stored under INITIAL_STATE when no starting value is given; 1 and 0 stand for true and
   * false.
   */
  private static final int NO_INITIAL_STATE = -1;
  /**
   * Request code checked in onActivityResult; a RESULT_OK reply for it turns the switch on without
   * a server update.
   */
  public static final int RC_LEARN_MORE = 1;

  private String displayMode;
  private String updateMode;
  private boolean anonymous = true;
  private boolean isOnlineWaitlist = false;
  private boolean showSmsError = false;
  private boolean isPrioritySeating = false;
  /**
   * Set only for the duration of checkToggleWithoutUpdatingUser, so the change listener can tell a
   * change made in code from a user tap.
   */
  private boolean forceToggleWithoutUpdate = false;
  /**
   * Starting switch value; null until readArgs runs, and initViews treats null as unchecked.
   */
  public Boolean initialState;
  /**
   * Last switch value, set by the change listener and by delegateSmsOptIn; stays null until either
   * runs.
   */
  private Boolean smsOptIn;
  private SwitchCompat toggle;
  private View shortText;
  private View extendedSection;
  private TextView longText;
  private TextView title;
  private View smsErrorText;

  public static SmsToggleFragment newInstance(
      String displayMode,
      String updateMode,
      @Nullable Boolean initToggleState,
      boolean anonymous,
      boolean isOnlineWaitlist,
      boolean isRestRef,
      boolean isPrioritySeating) {
    SmsToggleFragment fragment = new SmsToggleFragment();
    Bundle b = new Bundle();
    b.putString(DISPLAY_MODE, displayMode);
    b.putString(UPDATE_MODE, updateMode);
    // The three cases survive as one int: null gives -1, Boolean.TRUE gives 1, Boolean.FALSE gives
    // 0.
    b.putInt(INITIAL_STATE, initToggleState == null ? NO_INITIAL_STATE : initToggleState ? 1 : 0);
    b.putBoolean(ANONYMOUS, anonymous);
    b.putBoolean(IS_ONLINE_WAITLIST, isOnlineWaitlist);
    b.putBoolean(IS_PRIORITY_SEATING, isPrioritySeating);
    b.putBoolean(IS_REST_REF, isRestRef);
    fragment.setArguments(b);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Keeps this fragment object across configuration changes, so fields such as showSmsError and
    // smsOptIn outlive a rotation.
    setRetainInstance(true);
  }

  @Nullable
  @Override
  public View onCreateView(
      LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View v = inflater.inflate(R.layout.fragment_sms_toggle, container, false);
    initViews(v);
    return v;
  }

  public final void initViews(View v) {
    extendedSection = v.findViewById(R.id.extended_section);
    title = v.findViewById(R.id.title);
    smsErrorText = v.findViewById(R.id.sms_opt_in_error);
    shortText = v.findViewById(R.id.multi_switch_short_text);
    longText = v.findViewById(R.id.description);
    toggle = v.findViewById(R.id.sms_opt_in_toggle);
    toggle.setChecked(initialState == null ? false : initialState);
    v.findViewById(R.id.learn_more).setOnClickListener(l -> doLearnMore());
  }

  @Override
  public void onResume() {
    super.onResume();
    // The error is shown again only while the error flag is set and the user has still not opted
    // in; toggleIsChecked clears the flag when the switch turns on.
    final boolean notOptedIn = !toggle.isChecked();
    if (showSmsError && notOptedIn) {
      setError(true);
    }
  }

  public final void doLearnMore() {
    if (!isAdded()) return;
    final HtmlHelper htmlHelper = new HtmlHelper();
    String html =
        ReservationStringResolver.INSTANCE.getSmsLearnMore();
    SpannableString spannable = new SpannableString(htmlHelper.fromHtml(html));
    AlertHelper.INSTANCE.alertMsg(getContext(), spannable);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if ((requestCode == RC_LEARN_MORE) && (resultCode == Activity.RESULT_OK)) {
      checkToggleWithoutUpdatingUser();
    }
  }

  public void checkToggleWithoutUpdatingUser() {
    forceToggleWithoutUpdate = true;
    // While the flag is true the listener only records the state in the presenter and sends no
    // update; the flag is reset right after. If the switch is already on, setChecked changes
    // nothing and no listener runs.
    toggle.setChecked(true);
    forceToggleWithoutUpdate = false;
  }

  public final void readArgs() {
    Bundle b = getArguments();
    if (b != null) {
      displayMode = b.getString(DISPLAY_MODE);
      updateMode = b.getString(UPDATE_MODE);
      anonymous = b.getBoolean(ANONYMOUS);
      isOnlineWaitlist = b.getBoolean(IS_ONLINE_WAITLIST);
      isPrioritySeating = b.getBoolean(IS_PRIORITY_SEATING);
      boolean isRestRef = b.getBoolean(IS_REST_REF);

      // Example: newInstance with initToggleState null stored -1, so the default comes from
      // CountryHelper; a stored 1 gives true and 0 gives false.
      int initialStateType = b.getInt(INITIAL_STATE);
      if (initialStateType == NO_INITIAL_STATE) {
        initialState = getInitialCheckedState(isOnlineWaitlist, anonymous, isRestRef);
      } else {
        initialState = (initialStateType == 1);
      }
    }
  }

  public final boolean getInitialCheckedState(
      boolean isOnlineWaitlist, boolean anonymous, boolean isRestRef) {
    CountryHelper countryHelper = CountryHelper.getInstance();
    // Waitlist and reservation defaults come from separate CountryHelper lookups, each given
    // isRestRef and the negation of anonymous.
    return isOnlineWaitlist
        ? countryHelper.getWaitlistSmsDefaultOptIn(isRestRef, !anonymous)
        : countryHelper.getReservationSmsDefaultOptIn(isRestRef, !anonymous);
  }

  @Override
  public SmsToggleContract.Presenter instantiatePresenter() {
    // readArgs must run first, because the builder below reads the fields it fills.
    readArgs();
    return new SmsTogglePresenter.Builder()
        .setUserUpdateAdapter(new UserUpdateAdapter())
        .setDisplayMode(displayMode)
        .setUpdateMode(updateMode)
        .setInitialState(initialState)
        .setAnonymous(anonymous)
        .setIsOnlineWaitlist(isOnlineWaitlist)
        .setIsPrioritySeating(isPrioritySeating)
        .setUserDetailManager(UserDetailManager.get())
        .setSharedPreferences(OpenTableApplication.getSharedPreferences())
        .build();
  }

  @Override
  public void setCompactMode() {
    shortText.setVisibility(View.VISIBLE);
    title.setVisibility(View.GONE);
    extendedSection.setVisibility(View.GONE);
    toggle.setContentDescription(getString(R.string.send_sms_text_compact));
  }

  @Override
  public void setExtendedMode(boolean anonymous) {
    shortText.setVisibility(View.GONE);
    title.setVisibility(View.VISIBLE);
    extendedSection.setVisibility(View.VISIBLE);
    toggle.setContentDescription(getString(R.string.send_sms_a11y_toggle_desc));
    // For a non-anonymous online waitlist case the switch is forced on and made invisible, leaving
    // only the waitlist title and description.
    if (anonymous) {
      longText.setText(R.string.send_sms_no_user_description);
    } else if (isOnlineWaitlist) {
      title.setText(R.string.priority_seating_waitlist_sms_title);
      toggle.setChecked(true);
      toggle.setVisibility(View.INVISIBLE);
      longText.setText(R.string.priority_seating_waitlist_sms_description);
    } else {
      longText.setText(R.string.send_sms_description);
    }
  }

  @Override
  public void setOptInDialogMode() {
    // The fragment has no dialog layout, so the opt-in dialog display mode fails here when the
    // presenter picks it.
    throw new UnsupportedOperationException(
        "setOptInDialogMode not supported for SmsToggleFragment");
  }

  @Override
  public void delegateSmsOptIn(boolean smsOptIn) {
    this.smsOptIn = smsOptIn;
  }

  public Boolean getDelegatedSmsOptIn() {
    return smsOptIn;
  }

  public Boolean getInitialState() {
    return initialState;
  }

  /**
   * Stores the flag so onResume can restore it, toggles the error text, and colours both this view
   * and its parent only while the view exists.
   */
  public void setError(boolean error) {
    showSmsError = error;
    smsErrorText.setVisibility(error ? View.VISIBLE : View.GONE);
    View parent = getContainingView();
    if (parent != null && getView() != null) {
      int color = error ? R.color.account_dialog_background_error : R.color.account_field_background_normal;
      int colorResult = ContextCompat.getColor(getActivity(), color);
      parent.setBackgroundColor(colorResult);
      getView().setBackgroundColor(colorResult);
    }
  }

  public final View getContainingView() {
    return getView() != null ? (ViewGroup) getView().getParent() : null;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The listener is attached here, after initViews has already set the starting value, so that
    // first setChecked does not reach the presenter.
    toggle.setOnCheckedChangeListener(
        (buttonView, isChecked) -> {
           if (!forceToggleWithoutUpdate) {
            getPresenter().toggleChangedByUser(isChecked);
          } else {
            getPresenter().setToggleState(isChecked);
          }
          toggleIsChecked();
        });
  }

  public final void toggleIsChecked() {
    // Turning the switch on clears any shown error; turning it off leaves the error state as it
    // is.
    smsOptIn = toggle.isChecked();
    if (smsOptIn) {
      setError(false);
    }
  }

  // === inherited methods unused by sub class ===

  @Override
  public void startUpdate() {}

  /**
   * endUpdate is also empty; the presenter calls it after each immediate update finishes or fails.
   */
  @Override
  public void endUpdate() {}
}
