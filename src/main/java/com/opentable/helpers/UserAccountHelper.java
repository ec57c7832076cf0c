/*
 * Drives sign-in flows against the account back end and reports the outcome to one
 * UserAccountListener. Password, social and social-link sign-ins all end in handleSuccessfulLogin.
 * That method may register for push messaging, then loads the diner profile, posts the result on
 * the default EventBus and notifies the listener. The email field is shared state: it is
 * overwritten with the logged-in address before registration and profile loading read it.
 */
package com.opentable.helpers;

import android.accounts.AuthenticatorException;
import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.opentable.accountmanager.LoginListener;
import com.opentable.accountmanager.LoginManager;
import com.opentable.accountmanager.UserDetailsListener;
import com.opentable.dataservices.mobilerest.adapter.SocialAccountLinkAdapter;
import com.opentable.dataservices.mobilerest.model.Auth;
import com.opentable.dataservices.mobilerest.model.AuthRequest;
import com.opentable.dataservices.mobilerest.model.user.DinerProfile;
import com.opentable.dataservices.mobilerest.model.user.SocialAccount;
import com.opentable.dataservices.mobilerest.model.user.SocialAccountProvider;
import com.opentable.dataservices.provider.AuthProvider;
import com.opentable.dataservices.provider.ProviderBase;
import com.opentable.event.UserDetailsChangedEvent;
import com.opentable.gcm.GcmRegistrationHelper;
import com.opentable.social.SocialUser;

import de.greenrobot.event.EventBus;

public class UserAccountHelper {

    /**
     * Attached to verification requests so that cancelAuthVerification can cancel them as a group.
     */
    public static final Object AUTH_VERIFICATION_TAG = "authVerificationTag";
    private final Context context;
    private String email;
    private UserAccountListener listener;
    private String password;


    public UserAccountHelper(Context activity) {
        this.context = activity;
    }

    public UserAccountHelper(Context activity, String email, String password, UserAccountListener listener) {
        this.context = activity;
        this.email = email;
        this.password = password;
        this.listener = listener;

    }

    /**
     * Only non-empty arguments replace the stored credentials, but the request uses the arguments
     * as passed. Results go to the given Volley listeners, not to UserAccountListener.
     */
    public void verifyPassword(String email, String password, Response.Listener<Auth> authSuccessListener, Response.ErrorListener authErrorListener) {
        if (!TextUtils.isEmpty(email)) {
            this.email = email;

        }
        if (!TextUtils.isEmpty(password)) {
            this.password = password;

        }
        // Overriding the request tag is what lets cancelAuthVerification find this request.
        AuthProvider authProvider = new AuthProvider(authSuccessListener, authErrorListener, new AuthRequest("password",
                "CLIENT_ID",
                "CLIENT_SECRET")) {

            @Override
            protected Object getRequestTag() {
                return AUTH_VERIFICATION_TAG;
            }
        };
        authProvider.setUserName(email);
        authProvider.setPassword(password);

        authProvider.fetch();
    }

    public void cancelAuthVerification(){
        ProviderBase.cancelAll(AUTH_VERIFICATION_TAG);
    }

    /**
     * Uses the stored email and password. With the one-argument constructor, both stay null unless
     * verifyPassword stored them.
     */
    public void setupAccount() {
        LoginManager.getAuthTokenFromOpentable(email, password, getLoginListener());
    }

    /**
     * Sends the provider's query-string key and the social user id along with the stored
     * credentials.
     */
    public void setupSocialAccount(SocialUser socialUser) throws AuthenticatorException {
        LoginManager.getAuthTokenFromSocialProvider(email, password, getLoginListener(), socialUser.getSocialType().getOauthQsKey(), socialUser.getId());

    }


    /**
     * First signs in with the social user's email and the existing account password, and links the
     * social account only on success. A failed sign-in goes to the listener, and no link is
     * attempted.
     */
    public void linkSocialUser(final SocialUser socialUser, String existingPassword) {
        LoginManager.getAuthTokenFromOpentable(socialUser.getEmail(), existingPassword, new LoginListener() {
            @Override
            public void onUserLogInSuccess(String email) {
                linkSocialAccount(socialUser);
            }

            @Override
            public void onUserLogInFailed(VolleyError ex) {
                if (listener != null) {
                    listener.onAccountError(ex);
                }
            }
        });
    }
    /**
     * Builds the link request from the social token, id and provider. The observer treats a null
     * adapter error as success. It then unregisters all observers, so a later change notification
     * cannot run the flow a second time.
     */
    private void linkSocialAccount(final SocialUser socialUser) {
        SocialAccount socialAccountLinkRequest = new SocialAccount();
        socialAccountLinkRequest.setAccessToken(socialUser.getSocialToken());
        socialAccountLinkRequest.setUid(socialUser.getId());
        socialAccountLinkRequest.setProvider(SocialAccountProvider.fromType(socialUser.getSocialType().getSocialTypeId()));

        final SocialAccountLinkAdapter socialAccountLinkAdapter = new SocialAccountLinkAdapter(socialAccountLinkRequest);
        socialAccountLinkAdapter.registerObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                VolleyError error = socialAccountLinkAdapter.getError();
                if (error == null) {//there is no error
                    handleSuccessfulLogin(socialUser.getEmail());
                } else {
                    if (listener != null) {
                        listener.onAccountError(error);
                    }
                }
                socialAccountLinkAdapter.unregisterAll();

            }
        });
        socialAccountLinkAdapter.fetchResponse();
    }


    private LoginListener getLoginListener() {
        return new LoginListener() {
            @Override
            public void onUserLogInSuccess(String loggedInEmail) {
                handleSuccessfulLogin(loggedInEmail);
            }

            @Override
            public void onUserLogInFailed(VolleyError ex) {
                if (listener != null) {
                    listener.onAccountError(ex);
                }
            }
        };
    }

    /**
     * The email must be stored first, because doGcmRegister and getUserDetails both read the
     * field. Registration is skipped when it is not needed or there is no context, and the flow
     * goes straight to profile loading.
     */
    private void handleSuccessfulLogin(String loggedInEmail) {
        this.email = loggedInEmail;
        if ((GcmRegistrationHelper.shouldRegister()) && context != null) {
            doGcmRegister();
        } else {
            getUserDetails();
        }
    }

    /**
     * Both outcomes continue to getUserDetails. A registration failure is logged to Crashlytics
     * but does not fail the sign-in.
     */
    private void doGcmRegister() {
        GcmRegistrationHelper gcmHelper = new GcmRegistrationHelper(context, new GcmRegistrationHelper.GcmRegistrationListener() {
            @Override
            public void onGcmRegistrationSuccess(String registrationId) {
                getUserDetails();
            }

            @Override
            public void onGcmRegistrationError(Exception exception) {
                Crashlytics.logException(exception);
                UserAccountHelper.this.getUserDetails();
            }
        });
        gcmHelper.setEmail(email);
        gcmHelper.register();
    }

    /**
     * A UserDetailsChangedEvent is posted on both outcomes, with a null profile on error, before
     * the listener is told. onAccountCreated receives the stored email, not a value from the
     * profile.
     */
    public void getUserDetails() {

        UserDetailsListener userDetailsListener = new UserDetailsListener() {
            @Override
            public void onUserDetailsSuccess(DinerProfile dinerProfile) {
                EventBus.getDefault().post(new UserDetailsChangedEvent(dinerProfile));
                if (listener != null) {
                    listener.onAccountCreated(email);
                }
            }

            @Override
            public void onUserDetailsError(Exception ex) {
                EventBus.getDefault().post(new UserDetailsChangedEvent(null));
                if (listener != null) {
                    listener.onAccountError(ex);
                }
            }
        };
        LoginManager.getUserDetails(email, userDetailsListener, false);
    }

    /**
     * onAccountCreated fires only after the profile loads. onAccountError receives the failure
     * from any step of the sign-in, link or profile flows.
     */
    public interface UserAccountListener {
        void onAccountCreated(String email);

        void onAccountError(Exception error);


    }
}
