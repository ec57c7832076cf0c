/*
 * A dialog fragment that serves as the View half of an MVP pair for the login, registration and
 * just-in-time registration screens. The static factories store a mode and flags in the arguments,
 * and instantiatePresenter reads them back to build a UserAccountPresenter. The presenter then
 * calls the configure* methods to show or hide view groups, and the fragment sends button clicks,
 * validated field values and social sign-in results back to it. Facebook and Google sign-in are
 * set up in onCreateView, and the Google client connects in onStart and disconnects in onStop.
 * Field validation reports errors only while the fragment is resumed.
 */
package com.opentable.activities.user;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.textfield.TextInputLayout;
import com.opentable.OpenTableApplication;
import com.opentable.R;
import com.opentable.accountmanager.OTLoginManager;
import com.opentable.activities.ConfirmReservation;
import com.opentable.activities.LoginActivity;
import com.opentable.activities.About;
import com.opentable.activities.profile.SmsToggleFragment;
import com.opentable.analytics.adapters.LoginOpenTableAnalyticsAdapter;
import com.opentable.bottomnavigationhome.nascar.LoginType;
import com.opentable.dataservices.mobilerest.adapter.RegistrationAdapter;
import com.opentable.dataservices.mobilerest.adapter.SocialAccountLinkAdapter;
import com.opentable.dataservices.mobilerest.model.user.SocialAccountType;
import com.opentable.models.User;
import com.opentable.dialogs.tos.TOSAnalytics;
import com.opentable.dialogs.tos.TOSDialog;
import com.opentable.dialogs.tos.TOSDialogListener;
import com.opentable.dialogs.user.NameEntryDialog;
import com.opentable.dialogs.user.PasswordInputDialog;
import com.opentable.fcm.FcmRegistrationHelper;
import com.opentable.helpers.AlertHelper;
import com.opentable.helpers.BuildHelper;
import com.opentable.helpers.CountryHelper;
import com.opentable.helpers.LogoutHelper;
import com.opentable.helpers.ManifestHelper;
import com.opentable.helpers.ReservationStringResolver;
import com.opentable.helpers.ResourceHelper;
import com.opentable.helpers.ResourceHelperWrapper;
import com.opentable.helpers.SafetyNetHelper;
import com.opentable.helpers.UserDetailManager;
import com.opentable.login.PhoneLoginActivity;
import com.opentable.models.Reservation;
import com.opentable.mvp.MVPDialogFragment;
import com.opentable.ui.view.PhoneBuddy;
import com.opentable.ui.view.TextManipulators;
import com.opentable.utils.ABTests;
import com.opentable.utils.FeatureConfigManager;
import com.opentable.utils.OTKotlinExtensionsKt;
import com.opentable.utils.ProgressUtil;
import com.opentable.utils.Strings;
import com.opentable.utils.UserValidator;
import com.opentable.views.OpenTableProgressDialog;
import com.opentable.views.TextViewMultilineEllipse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * Implements the contract's View interface so the presenter can drive the screen. It also
 * implements TOSListenerHolder so the terms dialog can obtain its listener through getTosListener.
 */
public class UserAccountFragment extends MVPDialogFragment<UserAccountFragmentContract$Presenter>
        implements UserAccountFragmentContract$View, DialogInterface.OnCancelListener, TOSDialogListener.TOSListenerHolder {
    /**
     * Public argument keys let callers outside the factories build or read the same Bundle
     * entries; instantiatePresenter reads both back.
     */
    public static final String EXTRA_USER_ACCOUNT_MODE = "userAccountMode";
    public static final String EXTRA_USER_ACCOUNT_NEGATIVE_BUTTON_SWITCHES_MODES = "negativeButtonSwitchesModes";

    /**
     * Stored by newInstance and read with a false default, so the other factories leave it false.
     */
    private static final String EXTRA_ADDING_SYSTEM_ACCOUNT = "EXTRA_ADDING_SYSTEM_ACCOUNT";

    /**
     * Field list sent as the "fields" parameter of the Graph "me" request in createLoginCallback;
     * presenter.facebookLogin receives a JSON object limited to these keys.
     */
    private static final String GRAPH_ATTRIBUTES = "id,email,first_name,last_name,name,link";

    /**
     * Request code passed to startActivityForResult in googleSignIn; onActivityResult matches on
     * it to recognise the Google sign-in result.
     */
    private static final int RC_GOOGLE_SIGN_IN = 4001;

    /**
     * Read permissions applied to the Facebook LoginButton each time initFacebookButtonOnResume
     * enables it.
     */
    private static List<String> facebookPermissions = Arrays.asList("public_profile", "email");
    /**
     * Resolved once, when the class is loaded, from manifest metadata and passed to requestIdToken
     * so the returned Google ID token is issued for that client id.
     */
    private static final String WEB_CLIENT_ID = ManifestHelper.getMetaDataString("GOOGLE_WEB_CLIENT_ID");
    /**
     * Tag used to look up an already-shown terms dialog in the child fragment manager so a second
     * copy is not added.
     */
    private static final String TAG_TOS_DIALOG = "tosDialog";
    /**
     * Set only by newResoLoginInstance; read with getBoolean, so every other factory yields false.
     */
    private static final String EXTRA_IS_GROCERY_RESERVATION = "EXTRA_IS_GROCERY_RESERVATION";
    /**
     * Tag under which the name-entry dialog is shown and later found again by
     * showSocialNameResolutionDialog.
     */
    private static final String TAG_NAME_DIALOG = "nameDialog";

    /**
     * Cached by showTOSDialog so dismissTOSDialog can close the same instance.
     */
    private TOSDialog tosDialog;
    private View signupWrapper;
    private TextView continueWithoutPoints;
    private View twoButtonFooter;
    private View oneButtonFooter;
    private View basicLoginWrapper;
    private View openTableSignInWrapper;

    /**
     * Root view inflated in onCreateView. Every findViewById in this class goes through it, so
     * inflateViews and all configure* methods must run after onCreateView.
     */
    private View fragmentView;

    private PhoneBuddy phoneBuddy;
    private EditText emailField;
    private EditText passwordField;
    private EditText firstNameView;
    private EditText lastNameView;
    private EditText sortableFirstNameView;
    private EditText sortableLastNameView;
    private View registrationFieldWrapper;
    private TextView earnPointsText;
    private TextInputLayout passwordWrapper;
    private TextView passwordHelpText;
    private TextView termsAndConditionsLink;

    private Switch marketingOptInToggle;
    private View marketingOptInContainer;
    private TextView marketingOptInTextView;

    private Button leftButton;
    private Button rightButton;
    private TextView continueButton;
    private OpenTableProgressDialog openTableProgressDialog;
    private TextView userAccountTitle;
    private LinearLayout confirmationMessageWrapper;
    private TextView confirmationMessageTitle;

    /**
     * Holds the most recent dialog from showPasswordInputDialog; each call replaces it, and onStop
     * dismisses whichever one is current.
     */
    private PasswordInputDialog passwordInputDialog;

    /**
     * Created in onActivityCreated only when SmartLockManager.isEnabled() is true, otherwise null;
     * cleared in onDestroy.
     */
    private SmartLockManager smartLockManager;

    private View socialButtonsWrapper;
    private View socialSectionDivider;

    /**
     * Set in onActivityResult and consumed in onResume. The Google result therefore reaches the
     * presenter only once the fragment is resumed, not while it is still paused.
     */
    private boolean handleGoogleSigninResultOnResume;
    private GoogleApiClient googleApiClient;
    private GoogleSignInResult googleSignInResult;
    private LoginButton facebookSignInButton;
    private CallbackManager fbCallbackManager;
    /**
     * False when Facebook SDK setup threw. isFacebookLoginEnabled returns it, and it gates both
     * the Facebook button and the social divider.
     */
    private boolean fbSdkInitialized = false;
    private View googleSignInButton;
    private LoginOpenTableAnalyticsAdapter loginAnalytics;

    /**
     * One-shot value from the arguments. The first onResume uses it to click the matching social
     * button automatically and then sets it to null.
     */
    private LoginType socialTarget;

    /**
     * True only between onResume and onPause. The text watchers and the focus listener check it,
     * so no validation runs while the fragment is paused.
     */
    private boolean validationEnabled = false;
    private TextView contextMsgTextView;
    /**
     * Re-validates the email on every edit, but only after errorsEnabled has been switched on by
     * leaving the field or by a submit. A user typing into the field for the first time therefore
     * sees no error until then.
     */
    private ErrorTextWatcher emailValidationWatcher = new ErrorTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (errorsEnabled && validationEnabled && emailField != null) {
                UserValidator.validateEmailField(emailField);
            }
        }
    };
    /**
     * Same pattern for the password. isLoginMode() selects the login rules in login modes and the
     * registration rules otherwise.
     */
    private ErrorTextWatcher passwordValidationWatcher = new ErrorTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (errorsEnabled && validationEnabled && passwordField != null) {
                UserValidator.validatePasswordField(passwordField, isLoginMode(), false);
            }
        }
    };


    /**
     * One listener is shared by every form field. When a field loses focus, the listener finds it
     * by identity and validates it. For email and password it also turns on live re-validation, so
     * later edits update the error as the user types.
     */
    private View.OnFocusChangeListener validationFieldExitListener =
            (v, hasFocus) -> {
                if (validationEnabled && !hasFocus) {
                    if (firstNameView == v) {
                        UserValidator.validateNameField(firstNameView);
                    } else if (lastNameView == v) {
                        UserValidator.validateNameField(lastNameView);
                    } else if (sortableFirstNameView == v) {
                        UserValidator.validateNameField(sortableFirstNameView);
                    } else if (sortableLastNameView == v) {
                        UserValidator.validateNameField(sortableLastNameView);
                    } else if (emailField == v) {
                        UserValidator.validateEmailField(emailField);
                        emailValidationWatcher.setErrorsEnabled(true);
                    } else if (passwordField == v) {
                        UserValidator.validatePasswordField(passwordField, isLoginMode(), false);
                        passwordValidationWatcher.setErrorsEnabled(true);
                    }
                }
            };

    /**
     * Returns null until instantiatePresenter has built the presenter, so isLoginMode is false in
     * that window.
     */
    public USER_ACCOUNT_MODE userAccountMode() {
        return presenter != null ? presenter.getUserAccountMode() : null;
    }

    /**
     * isLoginMode groups LOGIN, RESO_LOGIN, RESO_OT_LOGIN and PHOTO_LOGIN as login modes.
     * handlePositiveClick groups REGISTER, RESO_REGISTER and PHOTO_REGISTER for handleJoinClick,
     * and gives JIT_REGISTER its own branch.
     */
    public enum USER_ACCOUNT_MODE {
        LOGIN,
        RESO_LOGIN,
        RESO_OT_LOGIN,
        PHOTO_LOGIN,
        REGISTER,
        JIT_REGISTER,
        RESO_REGISTER,
        PHOTO_REGISTER;
    }

    /**
     * Stores all four values as Serializables. The two booleans box to Boolean, which getBoolean
     * reads back. A null socialTarget still stores the key, so instantiatePresenter's containsKey
     * check passes and the cast yields null.
     */
    public static UserAccountFragment newInstance(USER_ACCOUNT_MODE mode, boolean negativeButtonSwitchesMode, boolean addingSystemAccount,
            LoginType socialTarget
    ) {
        UserAccountFragment f = new UserAccountFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_USER_ACCOUNT_MODE, mode);
        args.putSerializable(EXTRA_USER_ACCOUNT_NEGATIVE_BUTTON_SWITCHES_MODES, negativeButtonSwitchesMode);
        args.putSerializable(EXTRA_ADDING_SYSTEM_ACCOUNT, addingSystemAccount);
        args.putSerializable("EXTRA_SOCIAL_TARGET", socialTarget);
        f.setArguments(args);
        return f;
    }

    /** Just-in-time registration offered to a guest after booking the reservation. */
    public static UserAccountFragment newJITRegisterInstance(Reservation reservation) {
        UserAccountFragment f = new UserAccountFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_USER_ACCOUNT_MODE, USER_ACCOUNT_MODE.JIT_REGISTER);
        // The reservation is put only by this factory. For every other factory, getParcelable
        // returns null and the presenter is built without a reservation.
        args.putParcelable("reservation", reservation);
        f.setArguments(args);
        return f;
    }

    /**
     * Sets only the mode and the grocery flag, so negativeButtonSwitchesMode and
     * addingSystemAccount default to false and there is no social target.
     */
    public static UserAccountFragment newResoLoginInstance(boolean isGroceryReservation) {
        UserAccountFragment f = new UserAccountFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_USER_ACCOUNT_MODE, USER_ACCOUNT_MODE.RESO_LOGIN);
        args.putBoolean(EXTRA_IS_GROCERY_RESERVATION, isGroceryReservation);
        f.setArguments(args);
        return f;
    }

    /**
     * Does nothing before the presenter exists. onActivityCreated calls it right after creating
     * the manager, so the presenter receives it once views are found.
     */
    public final void setSmartLockManager() {
        if (presenter != null) {
            presenter.setSmartLockManager(smartLockManager);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (presenter != null) {
            presenter.clearSmartLockManager();
        }
    }

    @Override
    public UserAccountFragmentContract$Presenter instantiatePresenter() {
        Reservation reservation = null;
        USER_ACCOUNT_MODE userAccountMode = null;
        boolean negativeButtonSwitchesMode = false;
        boolean addingSystemAccount = false;
        boolean isGroceryReservation = false;
        if (getArguments() != null) {
            if (getArguments().containsKey("EXTRA_SOCIAL_TARGET")) {
                // Side effect: socialTarget is filled here rather than in onCreate, so it is ready
                // by the first onResume.
                socialTarget = (LoginType) getArguments().get("EXTRA_SOCIAL_TARGET");
            }

            reservation = getArguments().getParcelable("reservation");
            userAccountMode = (USER_ACCOUNT_MODE) getArguments().getSerializable(EXTRA_USER_ACCOUNT_MODE);
            negativeButtonSwitchesMode = getArguments().getBoolean(EXTRA_USER_ACCOUNT_NEGATIVE_BUTTON_SWITCHES_MODES, false);
            addingSystemAccount = getArguments().getBoolean(EXTRA_ADDING_SYSTEM_ACCOUNT, false);
            isGroceryReservation = getArguments().getBoolean(EXTRA_IS_GROCERY_RESERVATION);
        }
        // The same adapter instance is shared with the presenter and flushed in onStop.
        loginAnalytics = new LoginOpenTableAnalyticsAdapter();
        return presenter = new UserAccountPresenter.Builder().userDetailManager(UserDetailManager.get())
                .analytics(loginAnalytics)
                .registrationAdapter(new RegistrationAdapter(null))
                .sharedPreferences(OpenTableApplication.getSharedPreferences())
                .reservation(reservation)
                .isGroceryReservation(isGroceryReservation)
                .countryHelper(CountryHelper.getInstance())
                .resourceHelper(new ResourceHelperWrapper())
                .loginManager(new OTLoginManager())
                .socialLinkAdapter(new SocialAccountLinkAdapter(null))
                .currentMode(userAccountMode)
                .negativeButtonSwitchesTheMode(negativeButtonSwitchesMode)
                .addingSystemAccount(addingSystemAccount)
                .featureConfig(FeatureConfigManager.get())
                .safetyNetHelper(
                        new SafetyNetHelper(
                                (Application) OpenTableApplication.getContext(),
                                ManifestHelper.getMetaDataString("RECAPTCHA_SECRET")
                        ))
                .build();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        int layoutId = R.layout.view_user_account_2016;
        if (presenter.getUserAccountMode() == USER_ACCOUNT_MODE.JIT_REGISTER) {
            layoutId = R.layout.view_jit_layout_2016;

            String confirmationMessage = ReservationStringResolver.INSTANCE.getReservationConfirmedMessage(presenter.getReservation());
            getDialog().setTitle(confirmationMessage);
            Window window = getDialog().getWindow();
            if (window != null) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }
        // Records whether SDK setup succeeded; the Facebook button and the social divider check
        // this later.
        fbSdkInitialized = facebookSignInSetup();
        fragmentView = inflater.inflate(layoutId, container, false);
        //fb
        fbCallbackManager = CallbackManager.Factory.create();

        //google
        googleSigninSetup();
        return fragmentView;
    }

    /**
     * Sets the JIT confirmation title only when the current layout contains
     * confirmationMessageTitle. inflateViews calls it after the views are found.
     */
    public final void setUpJitTitle() {
        if (presenter.getUserAccountMode() == USER_ACCOUNT_MODE.JIT_REGISTER && confirmationMessageTitle != null) {
            String confirmationMessage = ReservationStringResolver.INSTANCE.getReservationConfirmedMessage(presenter.getReservation());
            confirmationMessageTitle.setText(confirmationMessage);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fbCallbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_GOOGLE_SIGN_IN) {
            // Parsed now but handled in onResume, where handleGoogleSigninResultOnResume triggers
            // presenter.handleGoogleSignInResult.
            googleSignInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleSigninResultOnResume = true;
        } else if (requestCode == 5001 || requestCode == 5002 || requestCode == 5003) {
            // SmartLock results
            Credential creds = data != null ? data.getParcelableExtra(Credential.EXTRA_KEY) : null;
            presenter.handleSmartLockResult(requestCode, resultCode, creds);
        }
    }

    /**
     * Order matters: the progress dialog and views must exist before the SmartLock manager goes to
     * the presenter, and inflateViews needs fragmentView from onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        openTableProgressDialog = new OpenTableProgressDialog(getActivity());
        // A tap outside the progress dialog leaves it showing; only dismissProgress or the sign-in
        // callbacks close it.
        openTableProgressDialog.setCanceledOnTouchOutside(false);
        inflateViews();
        // Test participation is recorded before the enabled check, so it is logged whether or not
        // SmartLock turns out to be on.
        SmartLockManager.recordTest();
        if (SmartLockManager.isEnabled()) {
            smartLockManager = new SmartLockManager(getActivity());
            setSmartLockManager();
        }
        ABTests.recordTest(ABTests.Test.PASSWORDLESS_LOGIN);
    }

    @Override
    public void onResume() {
        super.onResume();
        validationEnabled = true;

        initSocialButtonsOnResume();

        if (handleGoogleSigninResultOnResume) {
            presenter.handleGoogleSignInResult(googleSignInResult);
            handleGoogleSigninResultOnResume = false;
        } else if (socialTarget != null) {
            // The click works only after initSocialButtonsOnResume has found the buttons and set
            // their listeners. In JIT_REGISTER those fields stay null, so nothing is clicked.
            switch (socialTarget) {
                case FB_SIGNIN:
                    if (facebookSignInButton != null) {
                        facebookSignInButton.performClick();
                    }

                    break;
                case GOOGLE_SIGNIN:

                    if (googleSignInButton != null) {
                        googleSignInButton.performClick();
                    }
                    break;
            }
            // Cleared after one attempt so later resumes, such as returning from the sign-in
            // screen, do not click the button again.
            socialTarget = null;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        final Window window = dialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    /**
     * JIT_REGISTER skips the whole social section. In other modes, the divider and its header text
     * appear when at least one provider is usable.
     */
    public final void initSocialButtonsOnResume() {
        if (presenter.getUserAccountMode() != USER_ACCOUNT_MODE.JIT_REGISTER) {
            if (!isFacebookLoginEnabled() && !isGoogleLoginAvailable()) {
                socialSectionDivider.setVisibility(View.GONE);
            } else {
                socialSectionDivider.setVisibility(View.VISIBLE);
                TextView socialHeaderText = (TextView) fragmentView.findViewById(R.id.social_header_text);
                socialHeaderText.setText(getString(R.string.UA_or));
            }

            initFacebookButtonOnResume();
            initGoogleButtonOnResume();
        }
    }

    /**
     * Requires both the build flag and a SUCCESS result from the Play services availability check;
     * any other status counts as unavailable.
     */
    public final boolean isGoogleLoginAvailable() {
        return BuildHelper.isGoogleLoginEnabled() && (GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(getActivity()) == ConnectionResult.SUCCESS);
    }

    /**
     * Looks up the button again on each resume. It is shown only if the client is already
     * connected; otherwise the onConnected callback in googleSigninSetup shows it later.
     */
    public final void initGoogleButtonOnResume() {
        //init google button;

        googleSignInButton = fragmentView.findViewById(R.id.google_signin_button);
        // Shows the progress dialog before launching the sign-in intent. The presenter, reached
        // from onResume, takes over once the result arrives.
        googleSignInButton.setOnClickListener(v -> {
            ProgressUtil.ensureProgressDialog(openTableProgressDialog);
            googleSignIn();
        });
        // Only show google signin if we are ready
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleSignInButton.setVisibility(View.VISIBLE);
        } else {
            googleSignInButton.setVisibility(View.GONE);
        }
    }

    /**
     * Requests email, profile and an ID token for WEB_CLIENT_ID. The connection callbacks show the
     * Google button on connect and hide it on failure, so the button tracks the client state.
     */
    public final void googleSigninSetup() {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        if (isGoogleLoginAvailable() && getContext() != null) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestProfile()
                    .requestIdToken(WEB_CLIENT_ID)
                    .build();
            // Build a GoogleApiClient with access to the Google Sign-In API and the
            // options specified by gso.
            googleApiClient = new GoogleApiClient.Builder(getContext())
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(@Nullable Bundle bundle) {
                            if (googleSignInButton != null) {
                                googleSignInButton.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                        }
                    })
                    .addOnConnectionFailedListener(connectionResult -> {
                        if (googleSignInButton != null) {
                            googleSignInButton.setVisibility(View.GONE);
                        }
                    })
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        }
    }

    /**
     * Starts the sign-in activity with the client from googleSigninSetup; the result returns to
     * onActivityResult under RC_GOOGLE_SIGN_IN.
     */
    public final void googleSignIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN);
    }

    /**
     * Finds every view once per inflated layout. Fields that a given layout may lack, such as the
     * email, password and name inputs, are null-checked before listeners are attached; the
     * configure* methods use the others directly.
     */
    public final void inflateViews() {
        //configure views
        userAccountTitle = (TextView) fragmentView.findViewById(R.id.user_account_title);
        contextMsgTextView = (TextView) fragmentView.findViewById(R.id.context_msg_text_view);
        basicLoginWrapper = fragmentView.findViewById(R.id.basic_wrapper);
        emailField =  (EditText) (fragmentView.findViewById(R.id.userEmailEditText));
        if (emailField != null) {
            emailField.addTextChangedListener(emailValidationWatcher);
            emailField.setOnFocusChangeListener(validationFieldExitListener);
        }
        passwordField = (EditText) fragmentView.findViewById(R.id.userPasswordEditText);
        if (passwordField != null) {
            passwordField.addTextChangedListener(passwordValidationWatcher);
            // Treats IME "Go", or a hardware Enter key-down, as a submit. The right button takes
            // priority, and the continue button is used only when the layout has no right button.
            passwordField.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_GO
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (rightButton != null) {
                        // Sets the listener again right before callOnClick, so this key path
                        // reaches handlePositiveClick whatever listener the current configure
                        // method installed.
                        rightButton.setOnClickListener(view -> handlePositiveClick());
                        rightButton.callOnClick();
                    // Only one button is clicked, so the form is submitted once; the continue
                    // button is used when there is no right button.
                    } else if (continueButton != null) {
                        continueButton.callOnClick();
                    }
                }
                // Returns true for every editor action, including unmatched ones, so the IME never
                // handles them itself.
                return true;
            });
            passwordField.setOnFocusChangeListener(validationFieldExitListener);
        }
        passwordWrapper = (TextInputLayout) fragmentView.findViewById(R.id.userPasswordWrapper);
        earnPointsText = (TextView) fragmentView.findViewById(R.id.earnPointsText);
        passwordHelpText = (TextView) fragmentView.findViewById(R.id.userPasswordHelpText);
        registrationFieldWrapper = fragmentView.findViewById(R.id.registration_wrapper);
        firstNameView = (EditText) fragmentView.findViewById(R.id.first_name_input);
        if (firstNameView != null) {
            firstNameView.setOnFocusChangeListener(validationFieldExitListener);
        }
        lastNameView = (EditText) fragmentView.findViewById(R.id.last_name_input);
        if (lastNameView != null) {
            lastNameView.setOnFocusChangeListener(validationFieldExitListener);
        }
        sortableFirstNameView = (EditText) fragmentView.findViewById(R.id.sortable_first_name_input);
        if (sortableFirstNameView != null) {
            sortableFirstNameView.setOnFocusChangeListener(validationFieldExitListener);
        }
        sortableLastNameView = (EditText) fragmentView.findViewById(R.id.sortable_last_name_input);
        if (sortableLastNameView != null) {
            sortableLastNameView.setOnFocusChangeListener(validationFieldExitListener);
        }
        phoneBuddy = (PhoneBuddy) fragmentView.findViewById(R.id.phone_buddy);
        marketingOptInToggle = (Switch) fragmentView.findViewById(R.id.marketing_opt_in);
        marketingOptInContainer = fragmentView.findViewById(R.id.marketing_opt_in_container);
        marketingOptInTextView = (TextView) fragmentView.findViewById(R.id.marketing_opt_in_text_view);
        openTableSignInWrapper = fragmentView.findViewById(R.id.opentable_sign_in);
        socialSectionDivider = fragmentView.findViewById(R.id.social_section_divider);
        socialButtonsWrapper = fragmentView.findViewById(R.id.social_buttons_wrapper);
        facebookSignInButton = (LoginButton) fragmentView.findViewById(R.id.fb_login_button);
        signupWrapper = fragmentView.findViewById(R.id.opentable_sign_up);
        continueWithoutPoints = (TextView) fragmentView.findViewById(R.id.continue_without_points);
        // For grocery reservations, the label on continueWithoutPoints is replaced; the view is
        // assumed present in the layout.
        if (presenter.getIsGroceryReservation()) {
            continueWithoutPoints.setText(ResourceHelper.getString(R.string.UA_continue_to_purchase));
        }
        twoButtonFooter = fragmentView.findViewById(R.id.login_buttons);
        oneButtonFooter = fragmentView.findViewById(R.id.one_footer_button);
        leftButton = (Button) fragmentView.findViewById(R.id.left_button);
        rightButton = (Button) fragmentView.findViewById(R.id.right_button);
        continueButton = (TextView) fragmentView.findViewById(R.id.continue_button);

        confirmationMessageWrapper = (LinearLayout) fragmentView.findViewById(R.id.jit_message_wrapper);
        confirmationMessageTitle = (TextView) fragmentView.findViewById(R.id.confirmationMessageTitle);

        termsAndConditionsLink = (TextView) fragmentView.findViewById(R.id.termsAndConditionsLink);
        // The link text comes from CountryHelper, built from the register button label and the
        // Google availability flag. Tapping it opens the terms page in About.
        if (termsAndConditionsLink != null) {
            termsAndConditionsLink.setText(
                    CountryHelper.getInstance().getTermsAndConditionsWebLoginLink(getString(R.string.UA_registerButton),
                            isGoogleLoginAvailable()));
            if (getContext() != null) {
                termsAndConditionsLink.setOnClickListener((View view) -> {
                    startActivity(About.start(getContext(), About.PageType.TERMS));
                });
            }
        }
        // Runs last among the view setup steps, because both calls read views found above.
        initSmsToggleFragment();
        setUpJitTitle(); // View is now inflated so we can make this call
    }

    /**
     * Whether the SMS toggle appears depends on the country. The toggle's initial state equals
     * that flag, so when shown it starts switched on. An existing child fragment in the container
     * is reused, so recreating the view does not stack a second toggle.
     */
    public final void initSmsToggleFragment() {
        boolean shouldDisplaySmsToggle = CountryHelper.getInstance().shouldDisplayReservationSmsOptIn(false, false);
        boolean initialState = shouldDisplaySmsToggle;

        Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        FragmentManager fragmentManager = getChildFragmentManager();

        // Check if fragmentView rather than fragmentManager
        View frameLayout = fragmentView.findViewById(R.id.sms_opt_in_container);
        if (frameLayout == null) {
            return;
        }

        if (!shouldDisplaySmsToggle) {
            // Hide the frameLayout
            frameLayout.setVisibility(View.GONE);
        } else {
            // Make frameLayout visible again
            frameLayout.setVisibility(View.VISIBLE);

            SmsToggleFragment smsToggleFragment = (SmsToggleFragment)fragmentManager.findFragmentById(R.id.sms_opt_in_container);
            if (smsToggleFragment == null) {
                // Create a new instance
                smsToggleFragment = SmsToggleFragment.newInstance("compact", "delegate", initialState, false, false, false, false);
                // commitAllowingStateLoss lets the transaction run even if the host state has
                // already been saved, instead of throwing.
                fragmentManager.beginTransaction().replace(R.id.sms_opt_in_container, smsToggleFragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Does nothing when the layout has no PhoneBuddy.
     */
    @Override
    public void initPhone() {
        if (phoneBuddy != null) {
            phoneBuddy.initWithoutNumber();
        }
    }

    /**
     * LinkMovementMethod makes the country-specific links in the text clickable. The view is not
     * focusable, so it does not take focus from the form, and its top padding is raised to
     * space_25dp to push it down.
     */
    public final void initForgotPasswordLink() {
        passwordHelpText.setText(CountryHelper.getInstance().getForgotPasswordWebLink());
        passwordHelpText.setMovementMethod(LinkMovementMethod.getInstance());
        passwordHelpText.setFocusable(false);
        passwordHelpText.setBackgroundColor(Color.TRANSPARENT);

        final int padding = getResources().getDimensionPixelOffset(R.dimen.space_25dp);
        // Move the helpText lower
        passwordHelpText.setPadding(passwordHelpText.getPaddingLeft(), padding, passwordHelpText.getPaddingRight(),
                passwordHelpText.getPaddingBottom());
    }

    @Override
    public void setEmailFieldText(String email) {
        if (emailField != null) {
            emailField.setText(email);
        }
    }

    @Override
    public void setPasswordFieldText(String password) {
        if (passwordField != null) {
            passwordField.setText(password);
        }
    }

    /**
     * With a listener, the two-button footer is shown: the left "sign up" button goes to
     * presenter.handleNegativeClick and the right one submits. The one-button footer becomes
     * INVISIBLE, which keeps its layout space. Without a listener, only the continue button
     * submits.
     */
    @Override
    public void configureLoginView(boolean listenerExists) {
        setLoginViewCommonElements();
        if (listenerExists) {
            twoButtonFooter.setVisibility(View.VISIBLE);
            oneButtonFooter.setVisibility(View.INVISIBLE);
            rightButton.setText(getString(R.string.UA_nextButton));
            leftButton.setText(getString(R.string.UA_signUp));
            leftButton.setOnClickListener(view -> presenter.handleNegativeClick());
            rightButton.setOnClickListener(view -> handlePositiveClick());
        } else {
            twoButtonFooter.setVisibility(View.GONE);
            oneButtonFooter.setVisibility(View.VISIBLE);
            continueButton.setOnClickListener(view -> handlePositiveClick());
        }
        setToolbarTitle(R.string.UA_logInOrRegister);
    }

    /**
     * Hides the basic form and both footers, leaving three tappable rows. Two of them route to the
     * presenter and "continue without points" goes to the host activity.
     */
    @Override
    public void configureResoLoginView() {
        setLoginViewCommonElements();
        userAccountTitle.setVisibility(View.GONE);
        basicLoginWrapper.setVisibility(View.GONE);
        openTableSignInWrapper.setVisibility(View.VISIBLE);
        signupWrapper.setVisibility(View.VISIBLE);
        continueWithoutPoints.setVisibility(View.VISIBLE);
        twoButtonFooter.setVisibility(View.GONE);
        oneButtonFooter.setVisibility(View.GONE);
        openTableSignInWrapper.setOnClickListener(view -> presenter.handleResoOTSignInClick());
        signupWrapper.setOnClickListener(view -> presenter.handleResoSignUpClick());
        continueWithoutPoints.setOnClickListener(view -> handleContinueWithoutPointsClick());
    }

    /**
     * The photo header view is optional in the layout; the sign-in and sign-up rows route to the
     * presenter's photo handlers.
     */
    @Override
    public void configurePhotoUploadNascarView() {
        setLoginViewCommonElements();
        View photoUploadHeaderView = fragmentView.findViewById(R.id.photo_login_header_view);
        if (photoUploadHeaderView != null) {
            photoUploadHeaderView.setVisibility(View.VISIBLE);
        }
        userAccountTitle.setVisibility(View.GONE);
        basicLoginWrapper.setVisibility(View.GONE);
        openTableSignInWrapper.setVisibility(View.VISIBLE);
        signupWrapper.setVisibility(View.VISIBLE);
        continueWithoutPoints.setVisibility(View.GONE);
        twoButtonFooter.setVisibility(View.GONE);
        oneButtonFooter.setVisibility(View.GONE);
        openTableSignInWrapper.setOnClickListener(view -> presenter.handlePhotoSignInClick());
        signupWrapper.setOnClickListener(view -> presenter.handlePhotoSignUpClick());
    }

    /**
     * Registration variant for photo uploads, submitted by the single continue button.
     */
    @Override
    public void configurePhotoUploadRegisterView() {
        setRegisterViewCommonElements();
        hidePhotoUploadHeader();
        userAccountTitle.setText(R.string.UA_signUp);
        userAccountTitle.setVisibility(View.VISIBLE);
        basicLoginWrapper.setVisibility(View.VISIBLE);
        openTableSignInWrapper.setVisibility(View.GONE);
        continueWithoutPoints.setVisibility(View.GONE);
        twoButtonFooter.setVisibility(View.GONE);
        oneButtonFooter.setVisibility(View.VISIBLE);
        continueButton.setOnClickListener(view -> handlePositiveClick());
    }

    /**
     * Photo login with the email form: social buttons hidden and the continue button submitting.
     */
    @Override
    public void configurePhotoUploadLoginView() {
        setLoginViewCommonElements();
        hidePhotoUploadHeader();
        userAccountTitle.setVisibility(View.VISIBLE);
        basicLoginWrapper.setVisibility(View.VISIBLE);
        socialButtonsWrapper.setVisibility(View.GONE);
        openTableSignInWrapper.setVisibility(View.GONE);
        continueWithoutPoints.setVisibility(View.GONE);
        oneButtonFooter.setVisibility(View.VISIBLE);
        continueButton.setOnClickListener(view -> handlePositiveClick());
    }

    /**
     * Shared by all login configurations. The presenter decides whether the password field starts
     * visible, and showPasswordField can reveal it later. Registration-only views, the points
     * text, the marketing opt-in and the terms link are hidden.
     */
    public final void setLoginViewCommonElements() {
        passwordWrapper.setVisibility(presenter.getPasswordFieldVisibility());
        passwordHelpText.setVisibility(View.VISIBLE);
        socialButtonsWrapper.setVisibility(View.VISIBLE);
        registrationFieldWrapper.setVisibility(View.GONE);
        initForgotPasswordLink();
        earnPointsText.setVisibility(View.GONE);
        marketingOptInContainer.setVisibility(View.GONE);
        termsAndConditionsLink.setVisibility(View.GONE);
    }

    /**
     * Acts only when the host is ConfirmReservation; in any other host the click does nothing.
     */
    public final void handleContinueWithoutPointsClick() {
        if (getActivity() instanceof ConfirmReservation) {
            ((ConfirmReservation) getActivity()).setConfirmReservationAfterContinueWithoutPoints();
        }
    }

    /**
     * Both footers stay out of view; the ConfirmReservation host owns the submit control and
     * receives handlePositiveClick as its sign-up action.
     */
    @Override
    public void configureResoOTLoginView() {
        setLoginViewCommonElements();
        userAccountTitle.setVisibility(View.VISIBLE);
        basicLoginWrapper.setVisibility(View.VISIBLE);
        socialButtonsWrapper.setVisibility(View.GONE);
        openTableSignInWrapper.setVisibility(View.GONE);
        continueWithoutPoints.setVisibility(View.GONE);
        oneButtonFooter.setVisibility(View.GONE);
        if (getActivity() instanceof ConfirmReservation) {
            ((ConfirmReservation) getActivity()).setResoSignUpAction(view -> handlePositiveClick());
        }
    }

    /**
     * Adds space_20dp of bottom padding under the terms link, relabels the footer buttons, and
     * points the continue button at handlePositiveClick. Footer visibility is left as it was.
     */
    @Override
    public void configureRegisterView() {
        setRegisterViewCommonElements();
        setToolbarTitle(R.string.UA_registration);
        userAccountTitle.setVisibility(View.GONE);
        termsAndConditionsLink.setPadding(termsAndConditionsLink.getPaddingLeft(), termsAndConditionsLink.getPaddingTop(),
                termsAndConditionsLink.getPaddingRight(),
                getResources().getDimensionPixelOffset(R.dimen.space_20dp));
        rightButton.setText(getString(R.string.UA_registerButton));
        leftButton.setText(getString(R.string.UA_loginButton));
        continueButton.setOnClickListener(view -> handlePositiveClick());
    }

    /**
     * Like the reservation login variant, submission is delegated to the ConfirmReservation host's
     * sign-up action.
     */
    @Override
    public void configureResoRegisterView() {
        setRegisterViewCommonElements();
        userAccountTitle.setText(R.string.UA_signUp);
        userAccountTitle.setVisibility(View.VISIBLE);
        basicLoginWrapper.setVisibility(View.VISIBLE);
        openTableSignInWrapper.setVisibility(View.GONE);
        continueWithoutPoints.setVisibility(View.GONE);
        oneButtonFooter.setVisibility(View.GONE);
        if (getActivity() instanceof ConfirmReservation) {
            ((ConfirmReservation) getActivity()).setResoSignUpAction(view -> handlePositiveClick());
        }
    }

    /**
     * Shared by all registration configurations. The sortable name inputs are shown only for
     * Japanese, by toggling their parent containers so the whole input group appears or
     * disappears.
     */
    public final void setRegisterViewCommonElements() {
        socialButtonsWrapper.setVisibility(View.GONE);

        if (CountryHelper.getInstance().isJapanese()) {
            ((ViewGroup) sortableFirstNameView.getParent()).setVisibility(View.VISIBLE);
            ((ViewGroup) sortableLastNameView.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((ViewGroup) sortableFirstNameView.getParent()).setVisibility(View.GONE);
            ((ViewGroup) sortableLastNameView.getParent()).setVisibility(View.GONE);
        }

        registrationFieldWrapper.setVisibility(View.VISIBLE);
        passwordWrapper.setVisibility(View.VISIBLE);
        passwordHelpText.setVisibility(View.GONE);
        termsAndConditionsLink.setVisibility(View.VISIBLE);
        earnPointsText.setVisibility(View.GONE);
    }

    /**
     * Sets the title only when the host is LoginActivity; in any other host the call does nothing.
     */
    public final void setToolbarTitle(int titleId) {
        if (getActivity() instanceof LoginActivity) {
            ((LoginActivity) getActivity()).setToolbarTitle(titleId);
        }
    }

    @Override
    public void configureJitRegisterView(String confirmationMessage) {
        createConfirmationMessageView(confirmationMessage);
    }

    /**
     * Binds both footer buttons, then, for a non-empty message with an attached activity, adds a
     * tappable text limited to 6 lines that expands and collapses on tap. It is inserted at index
     * 0 so it sits above the wrapper's other children.
     */
    public final void createConfirmationMessageView(String confirmationMessage) {
        Activity activity = getActivity();
        leftButton.setOnClickListener(view -> presenter.handleNegativeClick());
        rightButton.setOnClickListener(view -> handlePositiveClick());
        if (!TextUtils.isEmpty(confirmationMessage) && activity != null) {
            TextViewMultilineEllipse textView = new TextViewMultilineEllipse(activity);
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setEllipsis(ResourceHelper.getString(R.string.less));
            textView.setEllipsisMore(ResourceHelper.getString(R.string.more));
            textView.setMaxLines(6);
            textView.setTextSize(getResources().getDimension(R.dimen.text_size_medium));
            textView.setTextColor(ContextCompat.getColor(activity, R.color.ot_grey_darker));
            textView.setText(confirmationMessage);
            textView.setOnClickListener(view -> {
                if (textView.isExpanded()) {
                    textView.collapse();
                } else {
                    textView.expand();
                }
            });
            confirmationMessageWrapper.addView(textView, 0);
            confirmationMessageWrapper.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The checked state is applied even when the panel is hidden, so handleJoinClick and
     * handleJitRegistrationClick still read it.
     */
    @Override
    public void configureMarketingEmailOptInView(boolean isChecked, boolean showMarketingPanel) {
        marketingOptInToggle.setChecked(isChecked);
        marketingOptInContainer.setVisibility(showMarketingPanel ? View.VISIBLE : View.GONE);
    }

    /**
     * The UK variant only swaps the label text, then applies the same checked and visibility
     * rules.
     */
    @Override
    public void configureMarketingEmailOptInViewForUk(boolean isChecked, boolean showMarketingPanel) {
        if (marketingOptInTextView != null) {
            marketingOptInTextView.setText(R.string.opentable_emails);
        }

        configureMarketingEmailOptInView(isChecked, showMarketingPanel);
    }

    /**
     * Returns false when there is no activity or no toggle fragment. Otherwise it returns the
     * value the user set, falling back to the toggle's initial state when the user never touched
     * it. For example, shown, initially on and untouched, it returns true.
     */
    public final Boolean getSmsOptIn() {

        FragmentActivity a = getActivity();
        if (a == null) {
            return false;
        }

        FragmentManager fragmentManager = getChildFragmentManager();
        if ( fragmentManager == null) {
            return false;
        }

        // initSmsToggleFragment adds the toggle to the child fragment manager.
        SmsToggleFragment smsToggleFragment = (SmsToggleFragment)fragmentManager.findFragmentById(R.id.sms_opt_in_container);
        if ( smsToggleFragment == null ) {
            return false;
        }

        return smsToggleFragment.getDelegatedSmsOptIn() == null ? smsToggleFragment.getInitialState() : smsToggleFragment.getDelegatedSmsOptIn();
    }

    /**
     * Uses non-short-circuit & so every field is validated and shows its own error even after an
     * earlier one fails. For example, an empty first name and a malformed email flag both fields
     * and return false. Afterwards live re-validation is turned on for email and password.
     */
    public final boolean validateRegistration() {
        boolean nameIsValid = true;
        nameIsValid &= UserValidator.validateNameField(firstNameView);
        nameIsValid &= UserValidator.validateNameField(lastNameView);

        if (CountryHelper.getInstance().isJapanese()) {
            nameIsValid &= UserValidator.validateNameField(sortableFirstNameView);
            nameIsValid &= UserValidator.validateNameField(sortableLastNameView);
        }

        boolean formIsValid = nameIsValid & UserValidator.validateEmailField(emailField);

        // This two-argument password check is the registration variant; login uses the
        // three-argument form with isLoginMode().
        formIsValid &= UserValidator.validatePasswordField(passwordField, false) & formIsValid;
        formIsValid = UserValidator.validatePhoneNumberField(phoneBuddy) & formIsValid;
        emailValidationWatcher.setErrorsEnabled(true);
        passwordValidationWatcher.setErrorsEnabled(true);
        return formIsValid;
    }

    /**
     * JIT registration asks only for a password, so only that field is checked.
     */
    public final boolean validateJit() {
        passwordValidationWatcher.setErrorsEnabled(true);
        return UserValidator.validatePasswordField(passwordField, false);
    }

    /**
     * Both checks run regardless of the first result, so both fields show their errors together.
     */
    public final boolean validateLogin() {
        boolean formIsValid = true;
        formIsValid &= UserValidator.validateEmailField(emailField);
        //Also validate password field
        formIsValid = UserValidator.validatePasswordField(passwordField, isLoginMode(), false) & formIsValid;
        emailValidationWatcher.setErrorsEnabled(true);
        passwordValidationWatcher.setErrorsEnabled(true);
        return formIsValid;
    }

    /**
     * Used by handlePositiveClick in login modes to gate the presenter's passwordless check on a
     * valid email.
     */
    public final boolean validateEmailField() {
        boolean formIsValid = UserValidator.validateEmailField(emailField);
        emailValidationWatcher.setErrorsEnabled(true);
        return formIsValid;
    }

    /**
     * False for every registration mode and for a null mode, such as before the presenter is
     * built.
     */
    public final boolean isLoginMode() {
        return userAccountMode() == USER_ACCOUNT_MODE.LOGIN || userAccountMode() == USER_ACCOUNT_MODE.PHOTO_LOGIN
                || userAccountMode() == USER_ACCOUNT_MODE.RESO_LOGIN
                || userAccountMode() == USER_ACCOUNT_MODE.RESO_OT_LOGIN;
    }

    @Override
    public void onPause() {
        super.onPause();
        validationEnabled = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (googleApiClient != null) {
            googleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            loginAnalytics.flushAdapter();
        } catch (Exception e) {
            Timber.e(e);
        }

        if (passwordInputDialog != null) {
            passwordInputDialog.dismiss();
        }
        ProgressUtil.dismissProgressDialog(openTableProgressDialog);
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps the presenter and fields across configuration changes, while
        // views are rebuilt through onCreateView and onActivityCreated.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        smartLockManager = null;
        FragmentActivity activity = getActivity();
        if (activity != null) {
            OpenTableApplication.getRefWatcher(activity).watch(this);
        }
    }

    /**
     * Hides the keyboard, then dispatches by mode. Login modes check only the email here, and the
     * presenter decides whether a password is needed; handleSignInClickWithPassword covers the
     * password step. RESO_LOGIN and a null mode do nothing beyond hiding the keyboard.
     */
    public final void handlePositiveClick() {
        dismissSoftInput();
        USER_ACCOUNT_MODE currentMode = presenter.getUserAccountMode();
        if (USER_ACCOUNT_MODE.JIT_REGISTER == currentMode) {
            handleJitRegistrationClick();
        } else if (USER_ACCOUNT_MODE.REGISTER == currentMode || USER_ACCOUNT_MODE.RESO_REGISTER == currentMode
                || USER_ACCOUNT_MODE.PHOTO_REGISTER == currentMode) {
            handleJoinClick();
        } else if (USER_ACCOUNT_MODE.LOGIN == currentMode || USER_ACCOUNT_MODE.RESO_OT_LOGIN == currentMode
                || USER_ACCOUNT_MODE.PHOTO_LOGIN == currentMode) {
            if (validateEmailField()) {
                presenter.checkForPasswordless(String.valueOf(emailField.getText()).trim());
            }
        }
    }

    /**
     * Posted with a 1 ms delay on rightButton, so it runs after the current click is handled;
     * rightButton's window token identifies the window whose keyboard is hidden.
     */
    public final void dismissSoftInput() {
        rightButton.postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) ResourceHelper.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(rightButton.getWindowToken(), 0);
            }
        }, 1);
    }

    // region User Actions

    //Sign up mode
    public final void handleJoinClick() {
        if (validateRegistration()) {
            presenter.handleJoinClick(
                    UserValidator.trim(firstNameView.getText().toString()),
                    UserValidator.trim(lastNameView.getText().toString()),
                    UserValidator.trim(emailField.getText().toString()),
                    passwordField.getText().toString(),
                    Collections.singletonList(phoneBuddy.getPhoneNumber()),
                    phoneBuddy.getPhoneNumber().getCountryId(),
                    getSmsOptIn(),
                    UserValidator.trim(String.valueOf(sortableFirstNameView.getText())),
                    UserValidator.trim(String.valueOf(sortableLastNameView.getText())),
                    marketingOptInToggle.isChecked());
        }
    }

    /**
     * Only the password and the two opt-ins are sent from this form.
     */
    public final void handleJitRegistrationClick() {
        if (validateJit()) {
            presenter.handleJitRegistrationClick(String.valueOf(passwordField.getText()), getSmsOptIn(), marketingOptInToggle.isChecked());
        }
    }

    @Override
    public void handleSignInClickWithPassword() {
        if (validateLogin()) {
            presenter.handleSignInClick(
                    String.valueOf(emailField.getText()).trim(),
                    String.valueOf(passwordField.getText()));
        }
    }
    //endregion

    @Override
    public void showPhoneLoginCodeScreen(String email, String correlationId) {
        if (getContext() != null) {
            Intent intent = PhoneLoginActivity.startCodeScreen(getContext(), null, email, correlationId, null);
            startActivity(intent);
        }
    }

    /** Views are inflated and the screen may still change its fragments (its state is not saved). */
    @Override
    public boolean isFragmentReady() {
        return isAdded() && !isStateSaved() && fragmentView != null;
    }

    @Override
    public void showPasswordField() {
        passwordWrapper.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSocialNameResolutionDialog(String name, String email, String firstName, String lastName) {
        FragmentManager fragMan = getChildFragmentManager();
        NameEntryDialog nameDialog = (NameEntryDialog) fragMan.findFragmentByTag(TAG_NAME_DIALOG);
        if (nameDialog == null) {
            nameDialog = NameEntryDialog.getInstance(name, email, firstName, lastName);
            nameDialog.show(fragMan, TAG_NAME_DIALOG);
        }
        nameDialog.setOnNameUpdatedListener(new NameEntryDialog.OnNameUpdatedListener() {
            @Override
            public void onNameUpdated(String firstName, String lastName, String sortableFirstName,
                    String sortableLastName) {
                presenter.socialNameUpdated(firstName, lastName, sortableFirstName, sortableLastName);
            }

            @Override
            public void onCancel() {
                presenter.socialNameDialogCanceled();
            }
        });
    }

    @Override
    public void showError(String errorMessage) {
        if (getActivity() != null) {
            AlertHelper.INSTANCE.alertMsg(getActivity(), errorMessage);
        }
    }


    @Override
    public void showProgress() {
        ProgressUtil.ensureProgressDialog(openTableProgressDialog);
    }

    @Override
    public void dismissProgress() {
        ProgressUtil.dismissProgressDialog(openTableProgressDialog);
    }

    @Override
    public void doFcmRegistration(String email) {
        FcmRegistrationHelper fcmRegistrationHelper = new FcmRegistrationHelper(getActivity());
        fcmRegistrationHelper.setEmail(email);
        if (fcmRegistrationHelper.shouldRegister()) {
            fcmRegistrationHelper.setFcmRegistrationListener(new FcmRegistrationHelper.FcmRegistrationListener() {
                @Override
                public void onFirebaseRegistrationError(Exception ex) {
                    Timber.e(ex);
                }

                @Override
                public void onFirebaseRegistrationSuccess(String registrationId) {
                }
            });
            fcmRegistrationHelper.register();
        }
    }

    @Override
    public void setConfirmReservationAfterSignInOrSignUp() {
        Activity activity = getActivity();
        if ((activity != null) && !activity.isFinishing()) {
            if (activity instanceof ConfirmReservation) {
                ((ConfirmReservation) activity).setConfirmReservationAfterSignInOrSignUp();
            }
        }
    }

    @Override
    public void dismissJitDialog() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void setResultAndFinish(User user) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent();
            intent.putExtra("authAccount", user.getEmail());
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    @Override
    public void finish() {
        if (presenter.getUserAccountMode() == USER_ACCOUNT_MODE.JIT_REGISTER) {
            Dialog jitDialog = getDialog();
            if (jitDialog != null) {
                jitDialog.dismiss();
            }
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void logoutGoogle() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(googleApiClient);
        }
    }

    @Override
    public void logout() {
        LogoutHelper.logout(googleApiClient);
    }

    /**
     * Reached both by back or outside-tap and by dialog.cancel in the click listener below.
     */
    private DialogInterface.OnCancelListener passwordInputCancelListener = dialog -> presenter.passwordInputDialogCanceled();

    /**
     * Shows progress for either button. Positive submits the entered password to the presenter.
     * Any other button cancels the dialog, which fires passwordInputCancelListener and reaches
     * presenter.passwordInputDialogCanceled.
     */
    private DialogInterface.OnClickListener passwordInputDialogListener =
            (dialog, which) -> {
                passwordInputDialog.showProgress();
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    presenter.passwordInputDialogSubmit(passwordInputDialog.getInputValue());
                } else {
                    dialog.cancel();
                }
            };

    @Override
    public void showPasswordInputDialog(String email, String msg) {
        passwordInputDialog = PasswordInputDialog.create(getContext(), R.style.OT_TranslucentDialog,
                R.string.password_reencrypt_dialog_title, passwordInputDialogListener);
        passwordInputDialog.setOnCancelListener(passwordInputCancelListener);
        passwordInputDialog.setMessage(TextManipulators.boldSubstring(msg, email));
        passwordInputDialog.show();
    }

    @Override
    public void passwordInputDialogBadPassword() {
        if (passwordInputDialog != null) {
            passwordInputDialog.hideProgress();
            passwordInputDialog.showPasswordError();
        }
    }

    @Override
    public void dismissPasswordInputDialog() {
        if (passwordInputDialog != null) {
            passwordInputDialog.dismiss();
        }
    }

    @Override
    public List<UserAccountDialogListener> getListeners() {
        List<UserAccountDialogListener> stuff = new ArrayList<>();
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing() && activity.getSupportFragmentManager() != null) {
            List<Fragment> fragmentList = activity.getSupportFragmentManager().getFragments();
            if (!fragmentList.isEmpty()) {
                for (Fragment f : fragmentList) {
                    if (f instanceof ListenerHolder) {
                        UserAccountDialogListener listener = ((ListenerHolder) f).getUserAccountDialogListener();
                        if (listener != null) {
                            stuff.add(listener);
                        }
                    }
                }
            }
            if (activity instanceof ListenerHolder) {
                UserAccountDialogListener listener = ((ListenerHolder) activity).getUserAccountDialogListener();
                if (listener != null) {
                    stuff.add(listener);
                }
            }
        }
        return stuff;
    }

    @Override
    public void hidePhotoUploadHeader() {
        // Does nothing when the current layout has no photo header.
        View photoUploadHeaderView = fragmentView.findViewById(R.id.photo_login_header_view);
        if (photoUploadHeaderView != null) {
            photoUploadHeaderView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showPasswordResetDialog() {
        Context context = getContext();
        if (context != null) {
            View dialogView = View.inflate(context, R.layout.v2_img_action_dialog, null);

            ImageView imageView = (ImageView) dialogView.findViewById(R.id.dialogImage);
            TextView titleTextView = (TextView) dialogView.findViewById(R.id.dialogTitle);
            TextView smallTextView = (TextView) dialogView.findViewById(R.id.dialogSmallText);
            TextView bodyTextView = (TextView) dialogView.findViewById(R.id.dialogBody);
            TextView actionTextView = (TextView) dialogView.findViewById(R.id.dialogActionButton);

            imageView.setImageResource(R.drawable.photo_upload_bg);
            imageView.setVisibility(View.VISIBLE);
            actionTextView.setText(getString(R.string.RP_change_password));
            bodyTextView.setText(getString(R.string.RP_enter_e_mail_address_to_reset_password));
            titleTextView.setText(getString(R.string.RP_reset_password));
            smallTextView.setVisibility(View.GONE);

            AlertHelper.showImageAndActionDialog(getContext(), dialogView, titleTextView, smallTextView, v -> {
                presenter.launchResetPasswordClicked();
                OTKotlinExtensionsKt.launchBrowserUrl(
                        CountryHelper.getInstance().getCountryProperties().getForgotPasswordUrl(),
                        context);
                dismiss();
            }, dialogInterface -> {
            });
        }
    }

    @Override
    public void showTOSDialog() {
        FragmentManager fragMan = getChildFragmentManager();
        tosDialog = (TOSDialog) fragMan.findFragmentByTag(TAG_TOS_DIALOG);
        if (tosDialog == null) {
            tosDialog = TOSDialog.newInstance(TOSAnalytics.SOURCE.LOGIN);
            tosDialog.show(fragMan, TAG_TOS_DIALOG);
        }
    }

    @Override
    public void dismissTOSDialog() {
        tosDialog.dismiss();
    }

    @Override
    public TOSDialogListener getTosListener() {
        return () -> presenter.tosAccepted();
    }

    // region FACEBOOK SDK Code

    public final void initFacebookButtonOnResume() {
        if (isFacebookLoginEnabled()) {

            facebookSignInButton.setOnClickListener(v -> ProgressUtil.ensureProgressDialog(openTableProgressDialog));

            facebookSignInButton.setFragment(this);
            facebookSignInButton.registerCallback(fbCallbackManager, createLoginCallback());
            facebookSignInButton.setText(getString(R.string.UA_facebookButton));
            facebookSignInButton.setTextColor(Color.BLACK);
            facebookSignInButton.setVisibility(View.VISIBLE);
            facebookSignInButton.setReadPermissions(facebookPermissions);
        } else {
            facebookSignInButton.setVisibility(View.GONE);
        }
    }

    public final boolean isFacebookLoginEnabled() {
        return fbSdkInitialized;
    }

    /**
     * Initialisation and session sync share one try, so a failure in either logs the error and
     * returns false, disabling Facebook login.
     */
    public final boolean facebookSignInSetup() {
        try {
            FacebookSdk.sdkInitialize(OpenTableApplication.getContext());
            synchronizeFbSession();
            return true;
        } catch (Exception e) {
            Timber.e(e);
            return false;
        }
    }

    @Override
    public void synchronizeFbSession() {
        User user = UserDetailManager.get().getUser();
        //if our user is not logged in, or isn't signed in through fb, logout of fb.
        if (!user.isLoggedIn() || OTLoginManager.getSocialAccountProvider() != SocialAccountType.FACEBOOK) {
            LogoutHelper.logoutFb();
        }
    }

    /**
     * Resyncs the Facebook session, then shows the error, using a generic server-communication
     * message when none was given.
     */
    public final void handleFbError(final String errorMessage) {
        synchronizeFbSession();
        showError(TextUtils.isEmpty(errorMessage) ? ResourceHelper.getString(R.string.ERROR_ServerCommunicationError_e_2) : errorMessage);
    }

    /**
     * Passes the Graph JSON and raw response to the presenter, which performs the app login.
     */
    private GraphRequest.GraphJSONObjectCallback createGraphCallback() {
        return (object, response) -> {
            presenter.facebookLogin(object, response);
        };
    }

    /**
     * On success, progress stays up while the Graph request for GRAPH_ATTRIBUTES runs
     * asynchronously; the presenter finishes the login from the graph callback. Cancel and error
     * show a message and dismiss progress.
     */
    public final FacebookCallback<LoginResult> createLoginCallback() {
        return new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult result) {
                ProgressUtil.ensureProgressDialog(openTableProgressDialog);
                final GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), createGraphCallback());
                final Bundle params = new Bundle();
                params.putString("fields", GRAPH_ATTRIBUTES);
                request.setParameters(params);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                showError(getString(R.string.UA_facebookNoLogin));
                ProgressUtil.dismissProgressDialog(openTableProgressDialog);
            }

            @Override
            public void onError(final FacebookException e) {
                handleFbError(e != null ? e.getLocalizedMessage() : null);
                ProgressUtil.dismissProgressDialog(openTableProgressDialog);
            }
        };
    }

    /**
     * Base watcher with empty callbacks. errorsEnabled starts false and is switched on after a
     * field is first left or the form submitted. The private constructor means only code in this
     * class can create instances.
     */
    public static class ErrorTextWatcher implements TextWatcher {

        public boolean errorsEnabled = false;

        private ErrorTextWatcher() {
            // Private default
        }

        public void setErrorsEnabled(boolean errorsEnabled) {
            this.errorsEnabled = errorsEnabled;
        }

        public void afterTextChanged(Editable s) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }

    /**
     * Implemented by host fragments or activities that want to know when an account is created.
     */
    public interface UserAccountDialogListener {
        void onAccountCreated();
    }

    /**
     * getListeners looks for this interface on the activity and its fragments to find
     * UserAccountDialogListener instances.
     */
    public interface ListenerHolder {
        UserAccountDialogListener getUserAccountDialogListener();
    }

    @Override
    public void showLoginContextMessage(String contextMsg) {
        if (contextMsgTextView != null) {
            if (!Strings.isEmpty(contextMsg)) {
                contextMsgTextView.setText(contextMsg);
                contextMsgTextView.setVisibility(View.VISIBLE);
            } else {
                contextMsgTextView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void hideLoginContextMessage() {
        if (contextMsgTextView != null) {
            contextMsgTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Forwards the message to the presenter; it is dropped if the presenter has not been built
     * yet.
     */
    public void setLoginContextMessage(String message) {
        if (presenter != null) {
            presenter.setLoginMessage(message);
        }
    }

    //endregion

}
