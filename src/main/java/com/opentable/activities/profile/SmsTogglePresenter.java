/*
 * Decides how the SMS opt-in control is shown and what happens when its value changes. When a view
 * attaches, the display mode string picks compact, extended or dialog layout. A user change goes
 * through updateUser: immediate mode sends a registration request through the UserUpdateAdapter,
 * whose observer updates the cached User on success or flips isOptedIn back on failure, while
 * delegate mode only passes the value to the view. All settings come in through the Builder, the
 * only way to create an instance.
 */
package com.opentable.activities.profile;

import android.content.SharedPreferences;
import android.database.DataSetObserver;

import androidx.annotation.CheckResult;
import androidx.annotation.Nullable;

import com.android.volley.VolleyError;
import com.opentable.dataservices.adapter.UserUpdateAdapter;
import com.opentable.dataservices.mobilerest.model.user.OptIns;
import com.opentable.dataservices.mobilerest.model.user.RegistrationRequest;
import com.opentable.models.User;
import com.opentable.helpers.UserDetailManager;
import com.opentable.mvp.BasePresenter;

import timber.log.Timber;

public class SmsTogglePresenter extends BasePresenter<SmsToggleContract.View>
    implements SmsToggleContract.Presenter {

  public static final String DISPLAYMODE_COMPACT = "compact";
  public static final String DISPLAYMODE_EXTENDED = "extended";
  public static final String DISPLAYMODE_OPTIN_DIALOG = "optin_dialog";
  public static final String UPDATEMODE_IMMEDIATE = "immediate";
  public static final String UPDATEMODE_DELEGATE = "delegate";

  private UserDetailManager userDetailManager;
  private UserUpdateAdapter userUpdateAdapter;
  private SharedPreferences sharedPreferences;
  private SmsToggleContract.Analytics analytics;
  private String displayMode;
  private String updateMode;
  /**
   * Current opt-in value as this presenter sees it; toggleChangedByUser compares against it to
   * drop repeated reports of the same value.
   */
  private boolean isOptedIn = false;
  /**
   * Cleared by either dialog button so that the later dismiss() call does not also count as a
   * dismissal.
   */
  private boolean recordDismiss = true;
  private boolean anonymous;
  private boolean isOnlineWaitlist = false;
  private boolean isPrioritySeating = false;

  public static final String PREF_SAW_SMS_DIALOG = "SAW_SMS_DIALOG";

  @Override
  public void viewAttached(SmsToggleContract.View view) {

    super.viewAttached(view);
    setDisplayMode(view);
  }

  public final void setDisplayMode(SmsToggleContract.View view) {
    // A null mode falls back to compact; any other unknown string throws, and matching ignores
    // case.
    if(displayMode == null) {
      displayMode = DISPLAYMODE_COMPACT;
    }
    if (DISPLAYMODE_COMPACT.equalsIgnoreCase(displayMode)) {
      view.setCompactMode();
    } else if (DISPLAYMODE_EXTENDED.equalsIgnoreCase(displayMode)) {
      view.setExtendedMode(anonymous);
    } else if (DISPLAYMODE_OPTIN_DIALOG.equalsIgnoreCase(displayMode)) {
      view.setOptInDialogMode();
      analytics.showOptinDialog();
    } else {
      throw new IllegalArgumentException("illegal display mode");
    }
  }

  @Override
  public void toggleChangedByUser(boolean isOptedIn) {
    // Example: with isOptedIn false, a report of true stores the state and sends an update, while
    // a second report of true does nothing.
    if (this.isOptedIn != isOptedIn) {
      setToggleState(isOptedIn);
      updateUser(isOptedIn);
    }
  }

  @Override
  public void setToggleState(boolean isOptedIn) {
    this.isOptedIn = isOptedIn;
  }

  @Override
  public void tapAllow() {
    recordDismiss = false;
    analytics.tapAllow();
    updateUser(true);
  }

  @Override
  public void tapMaybeLater() {
    recordDismiss = false;
    analytics.tapMaybeLater();
    if (getView() != null) {
      getView().dismissDialog();
    }
  }

  /** A dialog closed without an answer is counted as dismissed. */
  @Override
  public void dismiss() {
    if (recordDismiss) {
      analytics.dismiss();
    }
  }

  public final void updateUser(final boolean isOptedIn) {
    this.isOptedIn = isOptedIn;
    // Immediate mode tells the view an update starts and sends it; delegate mode hands the value
    // to the view; a null or other mode throws after isOptedIn is already stored.
    if (UPDATEMODE_IMMEDIATE.equalsIgnoreCase(updateMode)) {
      if (getView() != null) getView().startUpdate();

      setSmsOptIn(isOptedIn);
    } else if (UPDATEMODE_DELEGATE.equalsIgnoreCase(updateMode)) {
      if (getView() != null) {
        getView().delegateSmsOptIn(isOptedIn);
      }
    } else {
      throw new IllegalArgumentException("illegal update mode");
    }
  }

  public final void setSmsOptIn(boolean isOptedIn) {
    RegistrationRequest request = getUpdateRequest(isOptedIn);

    userUpdateAdapter.setUpdateRequest(request);
    // Removing all observers before registering means only this presenter's observer hears the
    // response, even after several updates on the same adapter.
    userUpdateAdapter.unregisterAll();
    userUpdateAdapter.registerObserver(userUpdateObserver);
    userUpdateAdapter.fetchResponse();
  }

  public final RegistrationRequest getUpdateRequest(boolean isOptedIn) {
    RegistrationRequest.Builder builder = new RegistrationRequest.Builder();
    // Waitlist screens set the waitlist SMS field; every other case sets the reservation SMS
    // field.
    if(isOnlineWaitlist) {
      builder.setWaitlistSmsOptIn(isOptedIn);
    } else {
      builder.setSmsOptIn(isOptedIn);
    }
    return builder.build();
  }

  private DataSetObserver userUpdateObserver =
      new DataSetObserver() {
        @Override
        public void onChanged() {
          // A non-null error from the adapter means failure; otherwise the update is treated as
          // successful.
          VolleyError error = userUpdateAdapter.getError();

          if (error != null) {
            onUserUpdateError(error);
          } else {
            onUserUpdateSuccess();
          }
        }
      };

  public void onUserUpdateSuccess() {
    if (getView() != null) {
      getView().endUpdate();
    }

    updateUserOptIns();
    // The dialog-seen preference is written only after a successful opt-in, not after an opt-out.
    if (isOptedIn && sharedPreferences != null) {
      sharedPreferences.edit().putBoolean(PREF_SAW_SMS_DIALOG, true).apply();
    }
  }

  public final void updateUserOptIns() {
    if (userDetailManager == null) {
      return;
    }

    User user = userDetailManager.getUser();
    if (isOnlineWaitlist) {
      user.setWaitlistSmsOptIn(isOptedIn);
    } else {
      user.setSmsOptIn(isOptedIn);
    }

    // After one flag changes, both fields of the nested SMS notification settings are rewritten
    // from the user, so they match the top-level flags.
    OptIns optIns = user.getOptIns();
    if (optIns != null && optIns.getSmsNotifications() != null) {
      optIns.getSmsNotifications().setWaitlistSms(user.getWaitlistSmsOptIn());
      optIns.getSmsNotifications().setReservationSms(user.getSmsOptIn());
    }
  }

  public void onUserUpdateError(VolleyError error) {
    if (getView() != null) {
      getView().endUpdate();
    }

    // A failure is logged and isOptedIn goes back to the earlier value, so the same change can be
    // sent again.
    isOptedIn = !isOptedIn;
    Timber.e(error);
  }

  /**
   * Private so instances come only from Builder.
   */
  private SmsTogglePresenter() {}

  public static class Builder {

    /**
     * The builder fills one presenter object and build() returns that same object, so one Builder
     * should produce one presenter.
     */
    private SmsTogglePresenter presenter = new SmsTogglePresenter();

    public Builder setAnalytics(SmsToggleContract.Analytics analytics) {
      presenter.analytics = analytics;
      return this;
    }

    public Builder setUserDetailManager(UserDetailManager userDetailManager) {
      presenter.userDetailManager = userDetailManager;
      return this;
    }

    public Builder setSharedPreferences(SharedPreferences sharedPreferences) {
      presenter.sharedPreferences = sharedPreferences;
      return this;
    }

    public Builder setDisplayMode(String displayMode) {
      presenter.displayMode = displayMode;
      return this;
    }

    public Builder setUserUpdateAdapter(UserUpdateAdapter userUpdateAdapter) {
      presenter.userUpdateAdapter = userUpdateAdapter;
      return this;
    }

    public Builder setUpdateMode(String updateMode) {
      presenter.updateMode = updateMode;
      return this;
    }

    public Builder setInitialState(@Nullable Boolean initialState) {
      // A null initial state counts as not opted in.
      presenter.isOptedIn = initialState == null ? false : initialState;
      return this;
    }

    public Builder setAnonymous(boolean anonymous) {
      presenter.anonymous = anonymous;
      return this;
    }

    public Builder setIsOnlineWaitlist(boolean isOnlineWaitlist) {
      presenter.isOnlineWaitlist = isOnlineWaitlist;
      return this;
    }

    public Builder setIsPrioritySeating(boolean isPrioritySeating){
      presenter.isPrioritySeating = isPrioritySeating;

      return this;
    }

    @CheckResult
    public SmsTogglePresenter build() {
      return presenter;
    }
  }
}
