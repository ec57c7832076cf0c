/*
 * Runs the sign-in and sign-up screen. Each screen action is a COMMAND: viewCommand runs it on the
 * attached view, or queues it while the fragment is not ready. Non-oneshot commands are kept in
 * persistedCommands and replayed on viewAttached, so the current mode, spinners and dialogs come
 * back when the view is rebuilt. Email and password sign-in, the passwordless lookup and Google or
 * Facebook sign-in each fetch a token through LoginManager, falling back to registration through
 * RegistrationAdapter or to linking an existing account. Every successful token fetch goes through
 * handleSuccessfulLogin, which loads the user; userDetailSuccessListener then calls finishLogin,
 * which may show the terms dialog before finishing. Instances come only from Builder, whose
 * build() runs init.
 */
package com.opentable.activities.user;

import android.content.IntentSender;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.GraphResponse;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.gson.Gson;
import com.opentable.R;
import com.opentable.accountmanager.LoginListener;
import com.opentable.accountmanager.LoginManager;
import com.opentable.analytics.adapters.ILoginOpenTableAnalyticsAdapter;
import com.opentable.dataservices.mobilerest.adapter.RegistrationAdapter;
import com.opentable.dataservices.mobilerest.adapter.SocialAccountLinkAdapter;
import com.opentable.dataservices.mobilerest.api.PasswordlessApi;
import com.opentable.dataservices.mobilerest.model.PhoneNumber;
import com.opentable.dataservices.mobilerest.model.user.RegistrationRequest;
import com.opentable.dataservices.mobilerest.model.user.RegistrationResponse;
import com.opentable.dataservices.mobilerest.model.user.SocialAccount;
import com.opentable.dataservices.mobilerest.model.user.SocialAccountType;
import com.opentable.models.User;
import com.opentable.di.AppComponentHolder;
import com.opentable.dialogs.tos.TOSDialog;
import com.opentable.helpers.CountryHelper;
import com.opentable.helpers.DeviceHelper;
import com.opentable.helpers.RecaptchaListener;
import com.opentable.helpers.ResourceHelperWrapper;
import com.opentable.helpers.SafetyNetHelper;
import com.opentable.helpers.UserDetailManager;
import com.opentable.login.PasswordlessSecondStepRequest;
import com.opentable.login.PasswordlessVerifyMethod;
import com.opentable.login.PasswordlessVerifyMethodResponse;
import com.opentable.models.Reservation;
import com.opentable.models.Restaurant;
import com.opentable.mvp.BasePresenter;
import com.opentable.social.FacebookUser;
import com.opentable.social.GraphUser;
import com.opentable.social.SocialUser;
import com.opentable.utils.FeatureConfigManager;
import com.opentable.utils.Strings;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

import timber.log.Timber;

public class UserAccountPresenter extends BasePresenter<UserAccountFragmentContract$View>
        implements UserAccountFragmentContract$Presenter {

    /**
     * Recreated on each checkIfRequiresPassword call and holding that call's subscription; both of
     * the lookup's callbacks dispose it when they finish.
     */
    public CompositeDisposable disposable;
    private UserDetailManager userDetailManager;
    private RegistrationAdapter registrationAdapter;
    private ILoginOpenTableAnalyticsAdapter analytics;
    private UserAccountFragment.USER_ACCOUNT_MODE userAccountMode;
    /**
     * Non-oneshot commands that have already run, replayed in viewAttached. An EnumSet iterates in
     * COMMAND declaration order, not insertion order, so replay always runs SHOW_PROGRESS before
     * any VIEWMODE_* command, whatever order they were issued in.
     */
    private final EnumSet<COMMAND> persistedCommands = EnumSet.noneOf(COMMAND.class);
    /**
     * Commands issued while the fragment was not ready, drained by executeCommandsInQueue. It
     * starts out holding INITIAL_LOAD.
     */
    private LinkedList<COMMAND> commandQueue = new LinkedList<>();
    private SharedPreferences preferences;
    /**
     * Commands carry no arguments, so SHOW_ERROR, SHOW_PASSWORD_INPUT_DIALOG, FCM_REGISTRATION,
     * SET_EMAIL and SET_PASSWORD read their payload from these fields when they run. Set the field
     * before issuing the command; a queued command reads whatever value the field holds when it
     * finally runs.
     */
    private String errorMessage;
    private String loginContextMsg;
    private String passwordInputDialogEmail;
    private String passwordInputDialogLinkMessage;
    private String userEmail;
    private String userPassword;
    private Reservation reservation;
    private boolean isGroceryReservation;
    /**
     * Set by the Google and Facebook handlers and null outside a social flow; resetSocialUser
     * clears it. Several paths dereference it without a null check, for example
     * attemptToLinkSocialAccount and passwordInputDialogSubmit.
     */
    private SocialUser socialUser;
    /**
     * Counts AuthFailureErrors seen during the current social attempt. handleError allows one
     * silent re-registration while this is 0; resetSocialUser puts it back to 0.
     */
    private int socialAuthFailures = 0;
    /**
     * Becomes true once the passwordless lookup answers PASSWORD. From then on
     * checkForPasswordless hands the click to the view's password sign-in, and
     * getPasswordFieldVisibility reports VISIBLE.
     */
    private Boolean requiresPassword = Boolean.FALSE;
    private CountryHelper countryHelper;
    private ResourceHelperWrapper resourceHelper;
    private LoginManager loginManager;
    private SocialAccountLinkAdapter socialLinkAdapter;
    private SafetyNetHelper safetyNetHelper;
    private FeatureConfigManager featureConfigManager;
    /**
     * Together with a null feature config, this makes finishLogin skip the terms check and finish
     * straight away.
     */
    private boolean addingSystemAccount;
    /**
     * The user passed to setResultAndFinish in the non-reservation, non-JIT branch of
     * viewCommandFinishAfterLogin.
     */
    private User finalLoggedInUser;
    /**
     * Makes handleSocialRegistration show the name dialog on its first pass and send the request
     * on the next one.
     */
    private boolean nameDialogHasBeenShown;
    /**
     * Chooses whether handleNegativeClick toggles between login and register or closes the screen.
     * It is also passed to configureLoginView.
     */
    private boolean negativeButtonSwitchesTheMode;
    private UserAccountFragmentContract$View view;
    /**
     * Keeps the credential or hint request in onSmartLockConnected to one attempt for the life of
     * this presenter.
     */
    private boolean smartLockShown = false;
    /**
     * Makes initPhone call view.initPhone once, even though several configure methods call
     * initPhone.
     */
    private boolean phoneInited;

    /**
     * Private, so a presenter can only be built through Builder, whose build() always runs init.
     */
    private UserAccountPresenter() {}

    /**
     * Each setter writes straight into a single presenter held by this builder. userDetailManager
     * and registrationAdapter must be set before build(), because init dereferences both.
     */
    public static class Builder {

        private final UserAccountPresenter presenter = new UserAccountPresenter();

        public Builder userDetailManager(final UserDetailManager userDetailManager) {
            presenter.userDetailManager = userDetailManager;
            return this;
        }

        public Builder registrationAdapter(RegistrationAdapter registrationAdapter) {
            presenter.registrationAdapter = registrationAdapter;
            return this;
        }

        public Builder analytics(ILoginOpenTableAnalyticsAdapter analytics) {
            presenter.analytics = analytics;
            return this;
        }

        public Builder currentMode(UserAccountFragment.USER_ACCOUNT_MODE currentMode) {
            presenter.userAccountMode = currentMode;
            return this;
        }

        public Builder negativeButtonSwitchesTheMode(boolean leftButtonSwitchesTheMode) {
            presenter.negativeButtonSwitchesTheMode = leftButtonSwitchesTheMode;
            return this;
        }

        public Builder sharedPreferences(SharedPreferences preferences) {
            presenter.preferences = preferences;
            return this;
        }

        public Builder reservation(Reservation reservation) {
            presenter.reservation = reservation;
            return this;
        }

        public Builder isGroceryReservation(boolean isGroceryReservation) {
            presenter.isGroceryReservation = isGroceryReservation;
            return this;
        }

        public Builder countryHelper(CountryHelper countryHelper) {
            presenter.countryHelper = countryHelper;
            return this;
        }

        public Builder resourceHelper(ResourceHelperWrapper resourceHelper) {
            presenter.resourceHelper = resourceHelper;
            return this;
        }

        public Builder loginManager(LoginManager loginManager) {
            presenter.loginManager = loginManager;
            return this;
        }

        public Builder socialLinkAdapter(SocialAccountLinkAdapter socialLinkAdapter) {
            presenter.socialLinkAdapter = socialLinkAdapter;
            return this;
        }

        public Builder featureConfig(FeatureConfigManager featureConfig) {
            presenter.featureConfigManager = featureConfig;
            return this;
        }

        public Builder addingSystemAccount(boolean addingSystemAccount) {
            presenter.addingSystemAccount = addingSystemAccount;
            return this;
        }

        public Builder safetyNetHelper(SafetyNetHelper safetyNetHelper) {
            presenter.safetyNetHelper = safetyNetHelper;
            return this;
        }

        /**
         * Runs init before handing out the presenter, which registers the listeners and queues
         * INITIAL_LOAD.
         */
        public UserAccountPresenter build() {
            presenter.init();
            return presenter;
        }
    }

    public final void init() {
        // userDetailSuccessListener stays registered until cleanup removes it; a logged-in user
        // change reaching it triggers finishLogin.
        userDetailManager.addUserChangeListener(userDetailSuccessListener);
        // Registration failures are reported to the user and logged by processRegistrationError
        // rather than by the adapter.
        registrationAdapter.setSuppressNetworkErrorLogging(true);
        // The adapter reports both success and failure through this observer. registrationCallback
        // tells the two apart by reading the adapter's error.
        registrationAdapter.registerObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                registrationCallback();
            }
        });
        // Queued rather than run, because viewCommand dereferences the view and none is attached
        // yet. It runs when viewAttached or onViewReady drains the queue.
        commandQueue.add(COMMAND.INITIAL_LOAD);
    }

    @Override
    public void viewAttached(UserAccountFragmentContract$View v) {
        super.viewAttached(v);
        // viewCommand reads this field, so it must be set before the replay below.
        this.view = v;

        //first present the persisted commands (ex. if we are showing a progress dialog)
        for(COMMAND command : persistedCommands) {
            // Replays commands that change lasting view state, such as the current mode, an open
            // dialog or a visible spinner. If the fragment is not ready yet, each of these goes
            // back into commandQueue instead.
            viewCommand(command);
        }

        //then execute the ones we've accumulated since the fragment died
        executeCommandsInQueue();

        // Reported after the replay, so the mode logged is whichever mode the restored view ends
        // up in.
        analytics.pageView(userAccountMode);
    }

    @Override
    public void onViewReady(UserAccountFragmentContract$View v) {
        // Drains the queue a second time; commands sent back to the queue during viewAttached
        // because the fragment was not ready run here.
        this.executeCommandsInQueue();
    }

    /**
     * Works on a copy because viewCommand can append to commandQueue while the loop runs, when the
     * fragment is still not ready; iterating the live list would then throw. remove(command) drops
     * the first equal entry, so two equal queued commands are handled one at a time.
     */
    public final void executeCommandsInQueue() {
        LinkedList<COMMAND> backupCommands = (LinkedList<COMMAND>)commandQueue.clone();
        for (COMMAND command : backupCommands) {
            commandQueue.remove(command);
            viewCommand(command);
        }
    }

    public final void viewCommand(COMMAND command) {
        // Returns early without touching persistedCommands, so a queued command is only recorded
        // once it actually runs.
        if (!this.view.isFragmentReady()) {
            commandQueue.add(command);
            return;
        }
        switch (command) {
            case INITIAL_LOAD:
                viewCommandInitialLoad();
                break;
            case VIEWMODE_RESO_OT_LOGIN:
                viewCommandConfigureResoOTLoginMode();
                break;
            case VIEWMODE_JIT_REGISTER:
                viewCommandConfigureJitRegisterMode();
                break;
            case VIEWMODE_REGISTER:
                viewCommandConfigureRegisterMode();
                break;
            case VIEWMODE_RESO_REGISTER:
                viewCommandConfigureResoRegisterMode();
                break;
            case VIEWMODE_RESO_LOGIN:
                viewCommandConfigureResoLoginMode();
                break;
            case VIEWMODE_PHOTO_UPLOAD_NASCAR:
                viewCommandConfigurePhotoUploadNascarMode();
                break;
            case VIEWMODE_LOGIN:
                viewCommandConfigureLoginMode();
                break;
            case VIEWMODE_PHOTO_REGISTER:
                viewCommandConfigurePhotoRegisterMode();
                break;
            case VIEWMODE_PHOTO_LOGIN:
                viewCommandConfigurePhotoUploadLoginMode();
                break;
            case SHOW_ERROR:
                view.showError(errorMessage);
                break;
            case SHOW_PROGRESS:
                view.showProgress();
                break;
            case FINISH:
                view.finish();
                break;
            case FINISH_AFTER_LOGIN:
                viewCommandFinishAfterLogin();
                break;
            case DISMISS_PROGRESS:
                view.dismissProgress();
                // Once the spinner is closed, a later reattach must not reopen it, so
                // SHOW_PROGRESS is dropped from the replay set.
                persistedCommands.remove(COMMAND.SHOW_PROGRESS);
                break;
            case SHOW_SOCIAL_NAME_RESOLUTION_DIALOG:
                // Needs socialUser to be non-null; it is set by the Google or Facebook handler
                // before handleSocialRegistration issues this command.
                view.showSocialNameResolutionDialog(socialUser.getName(), socialUser.getEmail(),
                        socialUser.getFirstName(), socialUser.getLastName());
                // handleSocialRegistration showed progress just before this dialog, so the dialog
                // closes the spinner itself.
                viewCommand(COMMAND.DISMISS_PROGRESS);
                break;
            case SHOW_PASSWORD_INPUT_DIALOG:
                view.showPasswordInputDialog(passwordInputDialogEmail, passwordInputDialogLinkMessage);
                viewCommand(COMMAND.DISMISS_PROGRESS);
                break;
            case PASSWORD_INPUT_DIALOG_BAD_PASSWORD:
                view.passwordInputDialogBadPassword();
                break;
            case PASSWORD_INPUT_DIALOG_DISMISS:
                view.dismissPasswordInputDialog();
                // Removing the show command means a later reattach will not reopen the dialog the
                // user already left.
                persistedCommands.remove(COMMAND.SHOW_PASSWORD_INPUT_DIALOG);
                break;
            case LOGOUT_FB:
                view.synchronizeFbSession();
                break;
            case LOGOUT_GOOGLE:
                view.logoutGoogle();
                break;
            case LOGOUT:
                view.logout();
                break;
            case FCM_REGISTRATION:
                // userEmail is set by handleSuccessfulLogin just before this command is issued.
                view.doFcmRegistration(userEmail);
                break;
            case TOS_DIALOG_SHOW:
                view.showTOSDialog();
                break;
            case TOS_DIALOG_DISMISS:
                view.dismissTOSDialog();
                // Stops the accepted terms dialog from reappearing on the next reattach.
                persistedCommands.remove(COMMAND.TOS_DIALOG_SHOW);
                break;
            case SET_EMAIL:
                view.setEmailFieldText(userEmail);
                break;
            case SET_PASSWORD:
                view.setPasswordFieldText(userPassword);
                break;
            default:
                break;
        }

        //if the command is serious, make sure we do it again next time the configuration changes (see above)
        if (!command.isOneshot()) {
            persistedCommands.add(command);
        }
    }

    /**
     * Maps the mode given to the builder onto a configure method. PHOTO_LOGIN opens the nascar
     * view rather than the photo login view, and a mode with no case here gets only the email
     * prefill below.
     */
    public final void viewCommandInitialLoad() {
        switch(userAccountMode) {
            case LOGIN:
                viewCommandConfigureLoginMode();
                break;
            case REGISTER:
                viewCommandConfigureRegisterMode();
                break;
            case JIT_REGISTER:
                viewCommandConfigureJitRegisterMode();
                break;
            case PHOTO_LOGIN:
                viewCommandConfigurePhotoUploadNascarMode();
                break;
            case RESO_LOGIN:
                viewCommandConfigureResoLoginMode();
                break;
            case RESO_REGISTER:
                viewCommandConfigureResoRegisterMode();
                break;
            case RESO_OT_LOGIN:
                viewCommandConfigureResoOTLoginMode();
                break;
        }
        viewCommandInitEmailAddress();
    }

    public final void viewCommandConfigureRegisterMode() {
        // Each of these configure methods keeps one of the six login, register and reservation
        // VIEWMODE commands persisted by removing the other five. For example, going from LOGIN to
        // REGISTER turns the set {VIEWMODE_LOGIN} into {VIEWMODE_REGISTER}, so the next reattach
        // rebuilds the register form.
        userAccountMode = UserAccountFragment.USER_ACCOUNT_MODE.REGISTER;
        persistedCommands.add(COMMAND.VIEWMODE_REGISTER);
        persistedCommands.remove(COMMAND.VIEWMODE_LOGIN);
        persistedCommands.remove(COMMAND.VIEWMODE_JIT_REGISTER);
        persistedCommands.remove(COMMAND.VIEWMODE_RESO_LOGIN);
        persistedCommands.remove(COMMAND.VIEWMODE_RESO_REGISTER);
        persistedCommands.remove(COMMAND.VIEWMODE_RESO_OT_LOGIN);
        this.view.hideLoginContextMessage();
        this.view.configureRegisterView();
        this.configureMarketingView();
        // initPhone is guarded by phoneInited, so switching between register-style modes sets up
        // the phone field once.
        this.initPhone();

    }

    public final void viewCommandConfigureResoRegisterMode() {
        userAccountMode = UserAccountFragment.USER_ACCOUNT_MODE.RESO_REGISTER;
        persistedCommands.add(COMMAND.VIEWMODE_RESO_REGISTER);
        persistedCommands.remove(COMMAND.VIEWMODE_REGISTER);
        persistedCommands.remove(COMMAND.VIEWMODE_LOGIN);
        persistedCommands.remove(COMMAND.VIEWMODE_JIT_REGISTER);
        persistedCommands.remove(COMMAND.VIEWMODE_RESO_LOGIN);
        persistedCommands.remove(COMMAND.VIEWMODE_RESO_OT_LOGIN);
        this.view.configureResoRegisterView();
        this.configureMarketingView();
        this.initPhone();
    }

    /**
     * GB gets its own opt-in view; every other country gets the default one. Both receive the same
     * two flags from countryHelper, the default opt-in state and whether the opt-in is offered.
     */
    public final void configureMarketingView() {
        boolean inWhiteListOfEmailOptInMarket = countryHelper.shouldDisplayOpenTableMarketingEmailOptIn(false, false);
        boolean defaultToBeOptedInToEmailOptInMarket = countryHelper.getOpenTableMarketingEmailDefaultOptIn(false, false);
        if (countryHelper.isGB()) {
            this.view.configureMarketingEmailOptInViewForUk(defaultToBeOptedInToEmailOptInMarket, inWhiteListOfEmailOptInMarket);
        } else {
            this.view.configureMarketingEmailOptInView(defaultToBeOptedInToEmailOptInMarket, inWhiteListOfEmailOptInMarket);
        }
    }

    public final void viewCommandConfigureLoginMode() {
        userAccountMode = UserAccountFragment.USER_ACCOUNT_MODE.LOGIN;
        persistedCommands.add(COMMAND.VIEWMODE_LOGIN);
        persistedCommands.remove(COMMAND.VIEWMODE_REGISTER);
        persistedCommands.remove(COMMAND.VIEWMODE_JIT_REGISTER);
        persistedCommands.remove(COMMAND.VIEWMODE_RESO_LOGIN);
        persistedCommands.remove(COMMAND.VIEWMODE_RESO_REGISTER);
        persistedCommands.remove(COMMAND.VIEWMODE_RESO_OT_LOGIN);
        this.view.configureLoginView(negativeButtonSwitchesTheMode);
        // Shows whatever setLoginMessage stored, which is null if it was never called.
        this.view.showLoginContextMessage(loginContextMsg);
    }

    public final void viewCommandConfigureResoLoginMode() {
        userAccountMode = UserAccountFragment.USER_ACCOUNT_MODE.RESO_LOGIN;
        persistedCommands.add(COMMAND.VIEWMODE_RESO_LOGIN);
        persistedCommands.remove(COMMAND.VIEWMODE_LOGIN);
        persistedCommands.remove(COMMAND.VIEWMODE_REGISTER);
        persistedCommands.remove(COMMAND.VIEWMODE_JIT_REGISTER);
        persistedCommands.remove(COMMAND.VIEWMODE_RESO_REGISTER);
        persistedCommands.remove(COMMAND.VIEWMODE_RESO_OT_LOGIN);
        this.view.configureResoLoginView();
    }

    public final void viewCommandConfigurePhotoUploadNascarMode() {
        userAccountMode = UserAccountFragment.USER_ACCOUNT_MODE.PHOTO_LOGIN;
        // Unlike the login and register modes, this adds its command without removing any other
        // VIEWMODE command from persistedCommands.
        persistedCommands.add(COMMAND.VIEWMODE_PHOTO_UPLOAD_NASCAR);
        this.view.configurePhotoUploadNascarView();
    }

    public final void viewCommandConfigurePhotoRegisterMode() {
        userAccountMode = UserAccountFragment.USER_ACCOUNT_MODE.PHOTO_REGISTER;
        persistedCommands.add(COMMAND.VIEWMODE_RESO_REGISTER);
        // Marketing opt-in and the phone field are set up here as in the other register-style
        // modes.
        this.view.hidePhotoUploadHeader();
        this.view.configurePhotoUploadRegisterView();
        this.configureMarketingView();
        this.initPhone();
    }

    public final void viewCommandConfigurePhotoUploadLoginMode() {
        userAccountMode = UserAccountFragment.USER_ACCOUNT_MODE.PHOTO_LOGIN;
        // No other view-mode command is removed from persistedCommands here.
        persistedCommands.add(COMMAND.VIEWMODE_PHOTO_LOGIN);
        this.view.configurePhotoUploadLoginView();
    }

    public final void viewCommandConfigureResoOTLoginMode() {
        userAccountMode = UserAccountFragment.USER_ACCOUNT_MODE.RESO_OT_LOGIN;
        persistedCommands.add(COMMAND.VIEWMODE_RESO_OT_LOGIN);
        this.view.configureResoOTLoginView();
    }

    public final void viewCommandFinishAfterLogin() {
        // Reservation modes continue to confirm the booking, JIT registration closes its dialog,
        // and every other mode returns finalLoggedInUser as the screen's result.
        if (userAccountMode == UserAccountFragment.USER_ACCOUNT_MODE.RESO_LOGIN ||
                userAccountMode == UserAccountFragment.USER_ACCOUNT_MODE.RESO_OT_LOGIN ||
                userAccountMode == UserAccountFragment.USER_ACCOUNT_MODE.RESO_REGISTER) {
            this.view.setConfirmReservationAfterSignInOrSignUp();
        } else if (userAccountMode == UserAccountFragment.USER_ACCOUNT_MODE.JIT_REGISTER) {
            this.view.dismissJitDialog();
        } else {
            this.view.setResultAndFinish(finalLoggedInUser);
        }

        // Also notify any listener callbacks that the account has been created.
        List<UserAccountFragment.UserAccountDialogListener> listeners = this.view.getListeners();
        if (listeners.size() > 0) {
            for (UserAccountFragment.UserAccountDialogListener l : listeners) {
                l.onAccountCreated();
            }
        }
    }

    public final void viewCommandInitEmailAddress() {
        // An empty default means nothing has been stored; the stored string is put into the email
        // field as it is, without any parsing.
        final String jsonContentsOfLastLoginEmails = preferences.getString("lastLoginEmail", "");
        if (Strings.notEmpty(jsonContentsOfLastLoginEmails)) {
            this.view.setEmailFieldText(jsonContentsOfLastLoginEmails);
        }
    }

    public final void viewCommandConfigureJitRegisterMode() {
        userAccountMode = UserAccountFragment.USER_ACCOUNT_MODE.JIT_REGISTER;
        persistedCommands.add(COMMAND.VIEWMODE_JIT_REGISTER);
        persistedCommands.remove(COMMAND.VIEWMODE_REGISTER);
        persistedCommands.remove(COMMAND.VIEWMODE_LOGIN);
        persistedCommands.remove(COMMAND.VIEWMODE_RESO_LOGIN);
        persistedCommands.remove(COMMAND.VIEWMODE_RESO_REGISTER);
        persistedCommands.remove(COMMAND.VIEWMODE_RESO_OT_LOGIN);

        // Stays null when there is no reservation or no restaurant, and the JIT view receives that
        // null.
        String confirmationMessage = null;

        if (this.reservation != null && this.reservation.getRestaurant() != null) {
            confirmationMessage = this.reservation.getRestaurant().getCustomMessage(Restaurant.CustomMessageType.Confirmation);
        }

        this.view.configureJitRegisterView(confirmationMessage);
        this.configureMarketingView();
        this.initPhone();
    }

    public final void showError(String errMsg) {
        // Stored for SHOW_ERROR to read. DISMISS_PROGRESS follows, so every error also closes any
        // spinner; both commands are oneshot, so the error is not shown again on reattach.
        errorMessage = errMsg;
        viewCommand(COMMAND.SHOW_ERROR);
        viewCommand(COMMAND.DISMISS_PROGRESS);
    }

    /**
     * Called from both finishLogin and onPresenterDestroy, so it runs twice after a successful
     * login.
     */
    public final void cleanup() {
        userDetailManager.removeUserChangeListener(userDetailSuccessListener);
        registrationAdapter.cancelAllRequests();
        safetyNetHelper.cleanUp();
    }

    /**
     * Null when none was supplied or after clearSmartLockManager. Most listener callbacks check
     * for null because a callback can still arrive after the manager has been cleared.
     */
    private SmartLockManager smartLockManager;

    @Override
    public void clearSmartLockManager() {
        // Stops the manager and detaches the listener before dropping the reference, so that no
        // further callbacks reach this presenter.
        if (smartLockManager != null) {
            smartLockManager.onStop();
            smartLockManager.setListener(null);
            smartLockManager = null;
        }
    }

    @Override
    public void onPresenterDestroy() {
        cleanup();
    }

    // ------------ Google Sign in

    @Override
    public void handleGoogleSignInResult(GoogleSignInResult result) {
        // Shown first; each failure branch ends in showError, which dismisses it again.
        viewCommand(COMMAND.SHOW_PROGRESS);
        // Picks the message: Google's own status message wins. Otherwise cancelled and failed
        // codes get their own strings, and any other code is named through getStatusCodeString. A
        // null result is logged with a null message.
        if (result == null || !result.isSuccess()) {
            String errorMsg;
            String logMsg;
            if (result == null) {
                errorMsg = resourceHelper.getString(R.string.google_signin_general_error);
                logMsg = null;
            } else if (result.getStatus().getStatusMessage() != null) {
                errorMsg = result.getStatus().getStatusMessage();
                logMsg = "failure status code: " + result.getStatus().getStatusCode();
            } else if (result.getStatus().getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                errorMsg = resourceHelper.getString(R.string.google_signin_canceled_error);
                logMsg = "failure status code: " + result.getStatus().getStatusCode();
            } else if (result.getStatus().getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_FAILED) {
                errorMsg = resourceHelper.getString(R.string.google_signin_general_error);
                logMsg = "failure status code: " + result.getStatus().getStatusCode();
            } else {
                errorMsg = resourceHelper.getString(R.string.google_signin_general_error_with_errno,
                        GoogleSignInStatusCodes.getStatusCodeString(result.getStatus().getStatusCode()));
                logMsg = "failure status code: " + result.getStatus().getStatusCode();
            }

            reportGoogleSignInError(errorMsg, logMsg);
            return;
        }

        GoogleSignInAccount acct = result.getSignInAccount();
        // A successful result with no account, or an account with no id, is treated as a failure,
        // because doSocialLogin needs the id.
        if (acct == null) {
            reportGoogleSignInError(resourceHelper.getString(R.string.google_signin_general_error),
                    "Acct missing from result");
            return;
        }

        String id = acct.getId();
        if (Strings.isEmpty(id)) {
            reportGoogleSignInError(resourceHelper.getString(R.string.google_signin_general_error),
                    "User missing id " + acct.toString());
            return;
        }

        // Replaces any earlier social user. The Google ID token becomes the social token sent to
        // the server, and the photo URL is optional.
        socialUser = new SocialUser();
        socialUser.setSocialAccountType(SocialAccountType.GOOGLE);
        socialUser.setEmail(acct.getEmail());
        socialUser.setName(acct.getDisplayName());
        socialUser.setFirstName(acct.getGivenName());
        socialUser.setLastName(acct.getFamilyName());
        if (acct.getPhotoUrl() != null) {
            socialUser.setSocialProfileImageUrl(acct.getPhotoUrl().toString());
        }
        socialUser.setId(id);
        socialUser.setSocialToken(acct.getIdToken());
        doSocialLogin();
    }

    public final void reportGoogleSignInError(String errMsg, String logMsg) {
        // Logs an Exception built from logMsg, which can be null, before showing the message that
        // is meant for the user.
        Timber.e(new Exception(logMsg));
        showError(errMsg);
    }

    // ------------ Button clicks

    @Override
    public void handleNegativeClick() {
        //this is the case that invokes VIEWMODE_REGISTER or VIEWMODE_LOGIN
        if (negativeButtonSwitchesTheMode) {
            // When toggling, REGISTER switches to login and every other mode switches to register,
            // which also records the register page view.
            if (UserAccountFragment.USER_ACCOUNT_MODE.REGISTER == userAccountMode) {
                viewCommand(COMMAND.VIEWMODE_LOGIN);
            } else {
                analytics.recordRegisterPage();
                viewCommand(COMMAND.VIEWMODE_REGISTER);
            }
        }
        //this is the case that dismisses the UserAccountFragment
        else {
            // Closes the screen, for a negative button that does not switch modes.
            viewCommand(COMMAND.FINISH);
        }
    }

    @Override
    public void handleResoSignUpClick() {
        // Sign-up from the reservation flow is only offered while in RESO_LOGIN; in any other mode
        // the click does nothing.
        if (userAccountMode == UserAccountFragment.USER_ACCOUNT_MODE.RESO_LOGIN){
            analytics.recordRegisterPage();
            viewCommand(COMMAND.VIEWMODE_RESO_REGISTER);
        }
    }

    @Override
    public void handlePhotoSignInClick() {
        viewCommand(COMMAND.VIEWMODE_PHOTO_LOGIN);
    }

    @Override
    public void handlePhotoSignUpClick() {
        analytics.recordRegisterPage();
        viewCommand(COMMAND.VIEWMODE_PHOTO_REGISTER);
    }

    @Override
    public void handleResoOTSignInClick() {
        // Likewise only switches when in RESO_LOGIN.
        if (userAccountMode == UserAccountFragment.USER_ACCOUNT_MODE.RESO_LOGIN){
            viewCommand(COMMAND.VIEWMODE_RESO_OT_LOGIN);
        }
    }

    @Override
    public int getPasswordFieldVisibility() {
        // Hidden until the passwordless lookup reports that this account signs in with a password.
        return requiresPassword ? View.VISIBLE : View.GONE;
    }

    @Override
    public void checkForPasswordless(String email) {
        // The first click only looks up the sign-in method. Once it answers PASSWORD, later clicks
        // go to the password sign-in in the view.
        if (requiresPassword) {
            view.handleSignInClickWithPassword();
        } else {
            checkIfRequiresPassword(email);
        }
    }

    @Override
    public void handleSignInClick(String ed, String pa) {
        // Shown before the login call. Every failure path of doOTLogin dismisses it, directly or
        // through showError.
        viewCommand(COMMAND.SHOW_PROGRESS);
        doOTLogin(ed, pa);
    }

    @Override
    public void handleJoinClick(String firstNameEd, String lastNameEd, String emailEd, String passwordEd,
                                List<PhoneNumber> phones, String countryId, Boolean smsOptIn,
                                String sortableFirstName, String sortableLastName, boolean diningFormOptIn) {
        viewCommand(COMMAND.SHOW_PROGRESS);

        RegistrationRequest.Builder reg = new RegistrationRequest.Builder()
                .setFirstName(firstNameEd)
                .setLastName(lastNameEd)
                .setEmail(emailEd)
                .setPassword(passwordEd)
                .setPhoneNumbers(phones)
                .setCountryId(countryId)
                .setDiningFormOptIn(diningFormOptIn);


        // Left null, the opt-in is not set on the builder, so the request keeps the builder's
        // default.
        if (smsOptIn != null) {
            reg.setSmsOptIn(smsOptIn);
        }

        // sortable name support for japan
        if (CountryHelper.getInstance().isJapanese()) {
            reg.setSortableFirstName(sortableFirstName);
            reg.setSortableLastName(sortableLastName);
        }

        sendRegistrationRequest(reg.build());
    }

    @Override
    public void handleJitRegistrationClick(String password, Boolean smsOptIn, boolean diningFormOptIn) {
        viewCommand(COMMAND.SHOW_PROGRESS);
        // Only the password and opt-ins come from the form; the rest comes from the current user.
        // user.getPhoneNumber() must not be null, because its country id is read.
        User user = this.userDetailManager.getUser();
        RegistrationRequest.Builder reg = new RegistrationRequest.Builder()
                .setFirstName(user.getFirstName())
                .setLastName(user.getLastName())
                .setSortableFirstName(user.getSortableFirstName())
                .setSortableLastName(user.getSortableLastName())
                .setEmail(user.getEmail())
                .setPassword(password)
                .setCountryId(user.getPhoneNumber().getCountryId())
                .setPhoneNumbers(Collections.singletonList(user.getPhoneNumber()))
                .setDiningFormOptIn(diningFormOptIn);

        if (smsOptIn != null) {
            reg.setSmsOptIn(smsOptIn);
        }

        if (this.reservation != null && this.reservation.getRestaurant() != null) {
            // Only positive ids are sent. A metro id of 12 becomes "12", while 0 leaves the field
            // unset.
            int metroId = this.reservation.getRestaurant().getMetroId();
            if (metroId > 0) {
                reg.setMetroId(String.valueOf(metroId));
            }
        }

        sendRegistrationRequest(reg.build());
    }

    @Override
    public void socialNameUpdated(String firstName, String lastName, String sortableFirstName, String sortableLastName) {
        // Both names must be non-empty. When they are, the dialog is marked as shown, so
        // handleSocialRegistration now sends the request instead of reopening the dialog.
        if (socialUser != null && !Strings.isEmpty(firstName) && !Strings.isEmpty(lastName)) {
            socialUser.setFirstName(firstName);
            socialUser.setLastName(lastName);
            nameDialogHasBeenShown = true;
            handleSocialRegistration();
        } else {
            // Picks the error: no social user, a Facebook profile that could not be loaded, or the
            // general Google error for any other provider.
            int errorMsg = socialUser == null ? R.string.no_social_user :
                    socialUser.getSocialAccountType() == SocialAccountType.FACEBOOK ? R.string.cant_load_fb_profile : R.string.google_signin_general_error ;
            showError(resourceHelper.getString(errorMsg));
        }
        // Removed on both paths, so a reattach does not reopen a name dialog that was already
        // answered.
        persistedCommands.remove(COMMAND.SHOW_SOCIAL_NAME_RESOLUTION_DIALOG);
    }

    @Override
    public void socialNameDialogCanceled() {
        persistedCommands.remove(COMMAND.SHOW_SOCIAL_NAME_RESOLUTION_DIALOG);
        // Cancelling ends the whole social attempt, including signing out of the provider.
        resetSocialUser();
        showError(resourceHelper.getString(R.string.register_canceled));
    }

    // ------------ Social login/registration

    @Override
    public void facebookLogin(JSONObject user, GraphResponse response) {
        // Requires a current Facebook token. Without one the profile cannot be used, and LOGOUT_FB
        // resyncs the Facebook session.
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            final String authToken = accessToken.getToken();
            // The Graph JSON is mapped onto GraphUser with Gson and paired with the access token.
            final GraphUser graphUser = new Gson().fromJson(user.toString(), GraphUser.class);
            final FacebookUser fbuser = new FacebookUser(graphUser, authToken);
            try {
                // A failure to derive the profile image URL is only logged; login goes on without
                // the image.
                fbuser.initSocialProfileImageUrl(resourceHelper);
            } catch (Exception e) {
                Timber.e(e);
            }
            this.socialUser = fbuser;
            doSocialLogin();
        } else {
            showError(resourceHelper.getString(R.string.cant_load_fb_profile));
            viewCommand(COMMAND.LOGOUT_FB);
        }
    }

    public final void handleSocialRegistration() {
        // When the dialog is shown, SHOW_SOCIAL_NAME_RESOLUTION_DIALOG closes this spinner.
        // Confirming the dialog leads back here through socialNameUpdated with
        // nameDialogHasBeenShown set.
        viewCommand(COMMAND.SHOW_PROGRESS);
        if(!nameDialogHasBeenShown){
            viewCommand(COMMAND.SHOW_SOCIAL_NAME_RESOLUTION_DIALOG);
        } else {
            RegistrationRequest registrationRequest = mapSocialUserToRegRequest();
            sendRegistrationRequest(registrationRequest);
        }

    }

    public final RegistrationRequest mapSocialUserToRegRequest() {
        // Has no password; the attached SocialAccount is what makes registrationCallback treat the
        // result as a social registration.
        return new RegistrationRequest.Builder()
                .setFirstName(socialUser.getFirstName())
                .setLastName(socialUser.getLastName())
                .setEmail(socialUser.getEmail())
                .setSocialAccount(new SocialAccount(socialUser))
                .setCountryId(CountryHelper.getInstance().getCountryCode())
                .build();
    }

    public final void sendRegistrationRequest(RegistrationRequest registrationRequest) {
        // Cancels any request still in flight, so the observer only reports on the request set
        // here, which registrationCallback reads back.
        registrationAdapter.cancelAllRequests();
        registrationAdapter.setRegistrationRequest(registrationRequest);
        registrationAdapter.fetchResponse();
    }

    public final void registrationCallback() {
        // A null error means success; on failure, getErrorResult holds the parsed error body,
        // which can be null.
        VolleyError regError = registrationAdapter.getError();
        RegistrationRequest regRequest = registrationAdapter.getRegistrationRequest();
        boolean isSocialReg = regRequest.hasSocialAccount();
        RegistrationResponse regResp = registrationAdapter.getErrorResult();

        if (regError == null) {
            analytics.recordNewUser(null);
            // After a social sign-up, the same social credentials are used to sign in, and the
            // success prompt names the registered email. With email sign-up, the same email and
            // password are used to sign in.
            if (isSocialReg) {
                doSocialLogin();
                showError(resourceHelper.getString(R.string.social_join_success_prompt_to_login,
                        regRequest.getEmail()));
            } else {
                doOTLogin(regRequest.getEmail(), regRequest.getPassword());
            }
        } else {
            analytics.recordRegistrationFailed();
            processRegistrationError(regError, regResp, isSocialReg);
        }
    }

    public final void processRegistrationError(VolleyError regError, RegistrationResponse regResp, boolean isSocialReg) {
        // With no parsed body, the code falls back to UNKNOWN, which gets the generic message.
        final RegistrationResponse.Error errCode = regResp != null ? regResp.getError() : RegistrationResponse.Error.UNKNOWN;
        if (RegistrationResponse.Error.ALREADY_REGISTERED.equals(errCode)) {
            // An existing account with the social email leads to linking instead of an error;
            // email sign-ups just see the already-registered message.
            if (isSocialReg) {
                attemptToLinkSocialAccount();
            } else {
                showError(getRegistrationErrMsg(errCode));
            }
        } else {
            //we don't have special handling for most errors, just display the error message
            StringBuilder msg = new StringBuilder();

            // if password errors, they'll tell why
            if (regResp != null && regResp.getViolations() != null && !regResp.getViolations().isEmpty()) {
                String pwError = regResp.getPasswordViolationsMessage();
                if (!pwError.isEmpty()) {
                    if (msg.length() > 0) {
                        msg.append("\n");
                    }
                    msg.append(pwError);
                }
            }

            //fall back on default friendly message
            if (msg.length() == 0) {
                // For example, INVALID_PHONE with no violations shows the invalid-phone string,
                // and UNKNOWN shows the generic API error.
                msg.append(getRegistrationErrMsg(errCode));
            }
            showError(msg.toString());
            Timber.w(msg.toString());
            Timber.e(new VolleyError(regError));
            // A failed social sign-up clears social state, so the next attempt starts over with
            // the provider and the name dialog.
            if (isSocialReg) {
                resetSocialUser();
            }
        }
    }

    public final String getRegistrationErrMsg(RegistrationResponse.Error error) {
        // A null code gets the same generic message as the codes not listed below.
        if (error == null) {
            return resourceHelper.getString(R.string.otapp_api_unknown_err);
        }
        switch (error) {
            case ALREADY_REGISTERED:
                return resourceHelper.getString(R.string.already_registered_error);
            case INVALID_EMAIL:
                return resourceHelper.getString(R.string.invalid_email_error);
            case INVALID_PHONE:
                return resourceHelper.getString(R.string.invalid_phone_error);
            default:
                return resourceHelper.getString(R.string.otapp_api_unknown_err);
        }
    }

    public final void checkIfRequiresPassword(final String emailAddress) {
        viewCommand(COMMAND.SHOW_PROGRESS);

        final AppComponentHolder appComponentHolder = AppComponentHolder.INSTANCE;
        // Builds the passwordless API from the app's Retrofit instance and asks for the sign-in
        // method of this email.
        Single<PasswordlessVerifyMethodResponse> behaviorResponse = appComponentHolder.getAppComponent()
                .retrofit()
                .create(PasswordlessApi.class)
                .secondStepForControlGroupLogin(new PasswordlessSecondStepRequest(emailAddress));

        // A CompositeDisposable for this lookup is stored and disposed on both success and error.
        disposable = new CompositeDisposable();

        disposable.add(behaviorResponse
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(passwordlessVerifyMethodResponse -> {
            viewCommand(COMMAND.DISMISS_PROGRESS);
            PasswordlessVerifyMethod method = passwordlessVerifyMethodResponse.getMethod();
            // PASSWORD reveals the password field and sets requiresPassword. EMAIL_2FA opens the
            // code screen with the response's correlation id. Any other method is reported as a
            // login error.
            if (method == PasswordlessVerifyMethod.PASSWORD) {
                requiresPassword = true;
                view.showPasswordField();
            } else if (method == PasswordlessVerifyMethod.EMAIL_2FA) {
                view.showPhoneLoginCodeScreen(emailAddress, passwordlessVerifyMethodResponse.getCorrelationId());
            } else {
                showError(resourceHelper.getString(R.string.login_error));
            }
            disposable.dispose();
        }, throwable -> {
            // A failed lookup shows the login error; showError also dismisses the spinner.
            showError(resourceHelper.getString(R.string.login_error));
            disposable.dispose();
        }));
    }

    public final void doOTLogin(final String finalEmail, final String finalPassword) {
        loginManager.getOpenTableAuthTokenAndUpdateAccounts(finalEmail, finalPassword, new LoginListener() {
            @Override
            public void onUserLogInSuccess(String emailAddress) {
                // The password is passed along, so it can be saved to the smart-lock manager and
                // the SET_PASSWORD field.
                handleSuccessfulOTLogin(emailAddress, finalPassword);
            }

            @Override
            public void onUserLogInFailed(VolleyError error) {
                // Order matters: a required reCAPTCHA wins, then the password-reset dialog, then
                // the auth-failure message, and everything else gets the generic message.
                boolean shouldShowCaptcha = safetyNetHelper.shouldShowRecaptcha(error, featureConfigManager.whitelistRecaptchaExperiment());
                boolean shouldShowDormantAccount = featureConfigManager.dormantAccountExperiment();
                boolean shouldMailResetLink = safetyNetHelper.shouldShowResetPassword(error, shouldShowDormantAccount);

                if(shouldShowCaptcha) {
                    viewCommand(COMMAND.DISMISS_PROGRESS);
                    // Shown only after the spinner is dismissed. A passed challenge re-runs
                    // doOTLogin with the same credentials.
                    verifyRecaptcha(finalEmail, finalPassword);
                } else if(shouldMailResetLink) {
                    viewCommand(COMMAND.DISMISS_PROGRESS);
                    showPasswordResetDialog();
                } else if (error instanceof AuthFailureError) {
                    showError(resourceHelper.getString(R.string.auth_error));
                } else {
                    showError(resourceHelper.getString(2131887077));
                }
            }
        });
    }

    public final void verifyRecaptcha(final String email, final String password){
        // The listener is set before the challenge starts, so the result has somewhere to go. A
        // failed challenge is only logged, and the spinner was already dismissed.
        safetyNetHelper.setRecaptchaListener(new RecaptchaListener() {
            @Override
            public void onSuccess(String response) {
                verifyRecaptchaToken(email, password, response);
            }

            @Override
            public void onFailure(Exception e){
                Timber.e(e);
            }
        });
        safetyNetHelper.verifyRecaptcha();
    }

    public void showPasswordResetDialog(){
        view.showPasswordResetDialog();
    }

    public void verifyRecaptchaToken(String email, String password, String response) {
        // A null or empty token is treated as a failed challenge.
        if (response != null && !response.isEmpty()) {
            sendRecaptchaToken(email, password, response);
        } else {
            showError(resourceHelper.getString(R.string.recaptcha_error_message));
            Timber.e(new Exception("Recaptcha token is empty"));
        }
    }

    public final void sendRecaptchaToken(String email, String password, String token){
        // Replaces the challenge listener. When the token is accepted, the same email and password
        // are tried again through doOTLogin.
        safetyNetHelper.setRecaptchaListener(new RecaptchaListener() {
            @Override
            public void onSuccess(String token) {
                doOTLogin(email, password);
            }

            @Override
            public void onFailure(Exception e){
                Timber.e(new Exception("Error verifying recaptcha token: " + e));
                showError(resourceHelper.getString(R.string.recaptcha_error_message));
            }
        });
        safetyNetHelper.sendRecaptchaToken(token);
    }

    public final void doSocialLogin() {
        if (socialUser != null) {
            // Sends the provider's email, token, OAuth key and account id. On failure, handleError
            // may retry once by registering first.
            loginManager.getAuthTokenFromSocialProvider(socialUser.getEmail(), socialUser.getSocialToken(), new LoginListener() {
                @Override
                public void onUserLogInSuccess(String emailAddress) {
                    handleSuccessfulLogin(emailAddress);
                }

                @Override
                public void onUserLogInFailed(VolleyError error) {
                    handleError(error);
                }
            }, socialUser.getSocialAccountType().getOauthQsKey(), socialUser.getId());
            // Issued after the asynchronous call has started. The success or failure paths dismiss
            // it later.
            viewCommand(COMMAND.SHOW_PROGRESS);
        } else {
            // Reached, for example, if the name dialog was cancelled and socialUser has been
            // reset.
            showError(resourceHelper.getString(R.string.no_social_user));
        }
    }

    public final void handleSuccessfulLogin(String emailAddress) {
        // Stored for FCM_REGISTRATION to read.
        userEmail = emailAddress;
        viewCommand(COMMAND.FCM_REGISTRATION);
        // Hands the account that LoginManager just stored to the user manager before the load.
        userDetailManager.setAccount(loginManager.getAccount());

        if (socialUser != null) {
            userDetailManager.setSocialUser(socialUser);
        }

        // The result arrives through userDetailSuccessListener, which was registered in init, or
        // through userDetailErrorListener, which is passed in here.
        userDetailManager.loadUser(true, userDetailErrorListener);
    }

    public final void handleSuccessfulOTLogin(String emailAddress, String password) {
        handleSuccessfulLogin(emailAddress);
        // Set after the login handling, where it is read only by SET_PASSWORD. It is also saved to
        // the smart-lock manager when one is attached.
        userPassword = password;
        if(smartLockManager != null) {
            smartLockManager.saveCredential(emailAddress, password);
        }
    }

    public UserDetailManager.UserChangeListener userDetailSuccessListener = new UserDetailManager.UserChangeListener() {
        @Override
        public void onUserChange(User user) {
            // Changes to a logged-out user are ignored; only a logged-in user finishes the flow.
            if (user.isLoggedIn()) {
                finishLogin(user);
                // The load succeeded, so the error listener passed to loadUser is no longer
                // needed.
                userDetailManager.removeUserChangeErrorListener(userDetailErrorListener);
            }
        }
    };

    public UserDetailManager.UserChangeErrorListener userDetailErrorListener = new UserDetailManager.UserChangeErrorListener() {
        @Override
        public void onError(VolleyError error) {
            handleError(error);
            // Removes itself, so a later load error is not handled twice.
            userDetailManager.removeUserChangeErrorListener(userDetailErrorListener);
        }
    };

    public final void finishLogin(User user) {
        finalLoggedInUser = user;

        // Removes userDetailSuccessListener, so a further user change cannot call finishLogin a
        // second time.
        cleanup();
        analytics.signInSuccessful(userAccountMode, socialUser);
        viewCommand(COMMAND.DISMISS_PROGRESS);

        // With no feature config there is nothing to decide the terms dialog with, so a
        // system-account sign-in finishes straight away.
        boolean launchedFromLauncher = (addingSystemAccount && featureConfigManager.getFeatureConfig() == null);
        if (launchedFromLauncher) {
            viewCommand(COMMAND.FINISH_AFTER_LOGIN);
            return;
        }

        // Otherwise the terms dialog comes first, and tosAccepted finishes later.
        if (TOSDialog.shouldShow(featureConfigManager.getFeatureConfig(), user, preferences)) {
            viewCommand(COMMAND.TOS_DIALOG_SHOW);
        } else {
            viewCommand(COMMAND.FINISH_AFTER_LOGIN);
        }
    }

    @Override
    public void tosAccepted() {
        // The dialog is dismissed before finishing, which also drops TOS_DIALOG_SHOW from the
        // replay set.
        viewCommand(COMMAND.TOS_DIALOG_DISMISS);
        viewCommand(COMMAND.FINISH_AFTER_LOGIN);
    }

    private SmartLockManager.SmartLockListener smartLockListener = new SmartLockManager.SmartLockListener() {

        @Override
        public void onCredentialsSuccess(Credential credential) {
            // Closes the spinner shown by onSmartLockConnected. Saved credentials only fill the
            // form in LOGIN mode.
            viewCommand(COMMAND.DISMISS_PROGRESS);
            if (smartLockManager == null) {
                return;
            }
            if (userAccountMode == UserAccountFragment.USER_ACCOUNT_MODE.LOGIN) {
                setLoginInfoFromCredential(credential);
            }
        }

        @Override
        public void onSigninRequired() {
            // With no manager the flow stops, and the spinner shown on connect is closed here.
            if (smartLockManager == null) {
                viewCommand(COMMAND.DISMISS_PROGRESS);
                return;
            }
            if (userAccountMode == UserAccountFragment.USER_ACCOUNT_MODE.LOGIN) {
                // In LOGIN mode this falls back to hints; onHintSelected or onHintFailed dismisses
                // the spinner later.
                smartLockManager.requestHints();
            }
        }

        @Override
        public void onSaved() {
            // NO OP
        }

        @Override
        public void onCredentialsFailed() {
            if (smartLockManager == null) {
                viewCommand(COMMAND.DISMISS_PROGRESS);
                return;
            }
            // Falls back to hints in any mode, still leaving the spinner for the hint callbacks to
            // dismiss.
            smartLockManager.requestHints();
        }

        @Override
        public void onSaveFailed() {
            // NO OP
        }

        @Override
        public void onSmartLockConnected() {
            if (smartLockManager == null) {
                return;
            }
            // Runs once per presenter: LOGIN asks for saved credentials, the two register modes
            // ask for sign-in hints, and other modes do nothing.
            if (userAccountMode == UserAccountFragment.USER_ACCOUNT_MODE.LOGIN && !smartLockShown) {
                smartLockShown = true;
                viewCommand(COMMAND.SHOW_PROGRESS);
                smartLockManager.requestCredentials();
            } else if ((userAccountMode == UserAccountFragment.USER_ACCOUNT_MODE.REGISTER || userAccountMode == UserAccountFragment.USER_ACCOUNT_MODE.JIT_REGISTER) && !smartLockShown) {
                smartLockShown = true;
                viewCommand(COMMAND.SHOW_PROGRESS);
                smartLockManager.requestHints();
            }
        }

        @Override
        public void onSmartLockFailure() {
            // A connection failure only closes the spinner; the form stays empty.
            viewCommand(COMMAND.DISMISS_PROGRESS);

        }

        @Override
        public void onHintSelected(Credential credential) {
            viewCommand(COMMAND.DISMISS_PROGRESS);
            if (smartLockManager == null) {
                return;
            }
            // The chosen hint fills the form the same way as saved credentials.
            setLoginInfoFromCredential(credential);
        }

        @Override
        public void onHintFailed(IntentSender.SendIntentException e) {
            if (smartLockManager == null) {
                viewCommand(COMMAND.DISMISS_PROGRESS);
                return;
            }
            // The hint error is dropped; only the spinner is closed.
            viewCommand(COMMAND.DISMISS_PROGRESS);
        }

        public final void setLoginInfoFromCredential(Credential credential) {
            // Stored for SET_EMAIL and SET_PASSWORD to read. Each command is issued only for a
            // non-empty value, so a credential without a password fills just the email.
            userEmail = credential.getId();
            userPassword = credential.getPassword();
            if (userEmail != null && !userEmail.isEmpty()) {
                viewCommand(COMMAND.SET_EMAIL);
            }
            if (userPassword != null && !userPassword.isEmpty()) {
                viewCommand(COMMAND.SET_PASSWORD);
            }
        }
    };

    @Override
    public void setSmartLockManager(SmartLockManager smartLockManager) {
        this.smartLockManager = smartLockManager;

        // Stored in every mode, but only started and listened to outside JIT_REGISTER. Passing
        // null replaces the reference without calling onStop; clearSmartLockManager is what stops
        // it.
        if (userAccountMode != UserAccountFragment.USER_ACCOUNT_MODE.JIT_REGISTER && smartLockManager != null) {
            smartLockManager.setListener(smartLockListener);
            smartLockManager.onStart();
        }
    }

    @Override
    public void handleSmartLockResult(int requestCode, int resultCode, Credential credential) {
        if (smartLockManager != null) {
            // Forwards the activity result to the manager, which answers through
            // smartLockListener.
            smartLockManager.processActivityResult(requestCode, resultCode, credential);
        }
    }

    /**
     * Central error/exception handling
     */

    public final void handleError(Exception ex) {
        String errorString = null;
        // The first AuthFailureError in a social flow re-registers once and leaves errorString
        // null, so nothing is shown. For example, when a token is rejected, registration replies
        // ALREADY_REGISTERED and the link prompt follows; a second AuthFailureError then shows the
        // provider error.
        if (socialUser != null && ex instanceof AuthFailureError && socialAuthFailures < 1) {
            socialAuthFailures++;
            //if we get a failed social auth (ex. expired token or whatever), attempt to re-register once
            handleSocialRegistration();
        } else if (ex instanceof AuthFailureError) {
            // Names the social email in the message when there is one.
            if (socialUser != null && socialUser.getEmail() != null) {
                errorString = resourceHelper.getString(R.string.auth_error_with_provider, socialUser.getEmail());
            } else {
                errorString = resourceHelper.getString(R.string.auth_error);
            }
        } else {
            errorString = resourceHelper.getString(R.string.network_error);
        }

        // Only reached with a message: it is shown, social state is reset, and the exception is
        // logged.
        if (errorString != null && !errorString.isEmpty()) {
            showError(errorString);
            resetSocialUser();
            logException(ex);
        }
    }

    public final void logException(Exception ex) {
        try {
            String hash = DeviceHelper.getDeviceGuidHash();
            // Logs the device GUID hash as a warning, then the exception wrapped in a VolleyError.
            Timber.w(hash);
            Timber.e(new VolleyError((ex)));
        } catch (Exception e) {
            // logging failures are ignored
        }
    }

    // ------------ Dialog responses, social account linking, etc

    public final void attemptToLinkSocialAccount() {
        // Reached when the social email is already registered. The dialog asks for that account's
        // existing password, with a prompt naming the email.
        passwordInputDialogEmail = socialUser.getEmail();
        passwordInputDialogLinkMessage = resourceHelper.getString(R.string.link_prompt_message, socialUser.getEmail());
        viewCommand(COMMAND.SHOW_PASSWORD_INPUT_DIALOG);
    }

    @Override
    public void setLoginMessage(String contextMsg) {
        // Only stored; it is shown the next time login mode is configured.
        loginContextMsg = contextMsg;
    }

    @Override
    public void passwordInputDialogSubmit(String existingPassword) {
        // Signs in as the existing account with the typed password. A wrong password leaves the
        // dialog open and marks the input as bad.
        loginManager.getOpenTableAuthTokenAndUpdateAccounts(socialUser.getEmail(), existingPassword, new LoginListener() {
            @Override
            public void onUserLogInSuccess(String emailAddress) {
                linkSocialAccount();
            }

            @Override
            public void onUserLogInFailed(VolleyError error) {
                viewCommand(COMMAND.PASSWORD_INPUT_DIALOG_BAD_PASSWORD);
            }
        });
    }

    public final void linkSocialAccount() {
        // The link request is built from the current social user.
        socialLinkAdapter.setSocialAccountLinkRequest(new SocialAccount(socialUser));
        // Registered before fetchResponse, so the notification cannot be missed. It unregisters
        // itself, so it runs once per link attempt. On a change it continues as a login with the
        // social email, closing the dialog and showing progress while the user loads.
        socialLinkAdapter.registerObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                handleSuccessfulLogin(socialUser.getEmail());
                viewCommand(COMMAND.PASSWORD_INPUT_DIALOG_DISMISS);
                viewCommand(COMMAND.SHOW_PROGRESS);
                socialLinkAdapter.unregisterObserver(this);
            }
        });
        socialLinkAdapter.fetchResponse();
    }

    @Override
    public void passwordInputDialogCanceled() {
        // Cancelling ends the whole social attempt before the dialog closes.
        resetSocialUser();
        viewCommand(COMMAND.PASSWORD_INPUT_DIALOG_DISMISS);
    }

    /**
     * Other Misc
     */

    public final void resetSocialUser() {
        // Issues LOGOUT and LOGOUT_GOOGLE to the view. It then clears social state, so the next
        // social attempt gets a fresh name dialog and a fresh single retry.
        viewCommand(COMMAND.LOGOUT);
        viewCommand(COMMAND.LOGOUT_GOOGLE);
        socialUser = null;
        socialAuthFailures = 0;
        nameDialogHasBeenShown = false;
    }

    @Override
    public UserAccountFragment.USER_ACCOUNT_MODE getUserAccountMode() {
        return this.userAccountMode;
    }

    @Override
    public Reservation getReservation() {
        return this.reservation;
    }

    @Override
    public boolean getIsGroceryReservation() {
        return this.isGroceryReservation;
    }

    @Override
    public void launchResetPasswordClicked() {
        // Only records analytics; the reset screen itself is handled by the view.
        analytics.trackDormantAccountLaunch();
    }

    /**
     * Helpers
     */

    public final void initPhone() {
        // The guard makes repeated calls from mode switches harmless.
        if (phoneInited) {
            return;
        }
        phoneInited = true;
        view.initPhone();
    }

    /**
     * Enums
     */

    public enum COMMAND {
        /**
         * A true oneshot flag means the command runs once and is forgotten. A false flag means
         * viewCommand adds it to persistedCommands, so it is replayed on every viewAttached until
         * a matching command removes it; for example, DISMISS_PROGRESS removes SHOW_PROGRESS.
         * Declaration order is the replay order.
         */
        INITIAL_LOAD(true),
        SHOW_ERROR(true),
        /**
         * Persisted, so a spinner open when the view is rebuilt comes back until DISMISS_PROGRESS
         * runs.
         */
        SHOW_PROGRESS(false),
        DISMISS_PROGRESS(true),
        SHOW_SOCIAL_NAME_RESOLUTION_DIALOG(false),
        FINISH_AFTER_LOGIN(true),
        SHOW_PASSWORD_INPUT_DIALOG(false),
        PASSWORD_INPUT_DIALOG_BAD_PASSWORD(true),
        PASSWORD_INPUT_DIALOG_DISMISS(true),
        /**
         * View modes persist. The login, register and reservation configure methods remove each
         * other's commands, so normally only one of those is replayed.
         */
        VIEWMODE_LOGIN(false),
        VIEWMODE_REGISTER(false),
        VIEWMODE_JIT_REGISTER(false),
        VIEWMODE_RESO_LOGIN(false),
        VIEWMODE_RESO_REGISTER(false),
        VIEWMODE_RESO_OT_LOGIN(false),
        VIEWMODE_PHOTO_REGISTER(false),
        VIEWMODE_PHOTO_LOGIN(false),
        VIEWMODE_PHOTO_UPLOAD_NASCAR(false),
        FINISH(true),
        LOGOUT_GOOGLE(true),
        LOGOUT(true),
        FCM_REGISTRATION(true),
        LOGOUT_FB(true),
        /**
         * Persisted until TOS_DIALOG_DISMISS removes it.
         */
        TOS_DIALOG_SHOW(false),
        TOS_DIALOG_DISMISS(true),
        SET_EMAIL(true),
        SET_PASSWORD(true);

        /**
         * Read by viewCommand after each command runs, to decide whether to add the command to
         * persistedCommands.
         */
        private final boolean oneshot;

        private COMMAND(boolean oneshot) {
            this.oneshot = oneshot;
        }

        public boolean isOneshot() {
            return oneshot;
        }

    }
}
