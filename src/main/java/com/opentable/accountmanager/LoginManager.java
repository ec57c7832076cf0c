package com.opentable.accountmanager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.opentable.Constants;
import com.opentable.OpenTableApplication;
import com.opentable.dataservices.mobilerest.model.Auth;
import com.opentable.dataservices.mobilerest.model.AuthRequest;
import com.opentable.dataservices.mobilerest.model.user.DinerProfile;
import com.opentable.dataservices.mobilerest.provider.DinerProfileProvider;
import com.opentable.dataservices.provider.AuthProvider;
import com.opentable.models.providers.UserProvider;

import static com.opentable.dataservices.util.Constants.OAUTH_ANON_CLIENT;
import static com.opentable.dataservices.util.Constants.OAUTH_ANON_SECRET;

/**
 * The signed-in diner's Android account: signing in asks the token endpoint for the diner's token
 * and keeps it on the app's one account, named by the diner's e-mail.
 */
public class LoginManager {

    private static final String PASSWORD_GRANT = "password";

    /**
     * The app's account, or null when nobody is signed in.
     */
    public static Account getAccount() {
        Account[] accounts = AccountManager.get(OpenTableApplication.getContext())
                .getAccountsByType(Constants.ACCOUNT_MANAGER_ACCOUNT_TYPE);
        return accounts.length > 0 ? accounts[0] : null;
    }

    /**
     * The app's account of that e-mail, or null when it has none.
     */
    public static Account getAccount(Context context, String email) {
        for (Account account : AccountManager.get(context).getAccountsByType(Constants.ACCOUNT_MANAGER_ACCOUNT_TYPE)) {
            if (account.name.equals(email)) {
                return account;
            }
        }
        return null;
    }

    /**
     * Signs in with e-mail and password; on success the account holds the diner's token.
     */
    public static void getAuthTokenFromOpentable(String email, String password, LoginListener listener) {
        requestToken(new AuthRequest(PASSWORD_GRANT, OAUTH_ANON_CLIENT, OAUTH_ANON_SECRET), email, password, listener);
    }

    /**
     * Signs in with a social provider's token: the grant is the provider's OAuth key and the
     * provider's user id goes with it.
     */
    public static void getAuthTokenFromSocialProvider(String email, String socialToken, LoginListener listener, String oauthQsKey, String socialUid) {
        AuthRequest request = new AuthRequest(oauthQsKey, OAUTH_ANON_CLIENT, OAUTH_ANON_SECRET);
        request.setSocialUid(socialUid);
        requestToken(request, email, socialToken, listener);
    }

    public void getOpenTableAuthTokenAndUpdateAccounts(String email, String password, LoginListener listener) {
        getAuthTokenFromOpentable(email, password, listener);
    }

    /**
     * Loads the signed-in diner's profile and stores it as the app's user. With cancelPending set,
     * profile requests still running are dropped first.
     */
    public static void getUserDetails(String email, final UserDetailsListener listener, boolean cancelPending) {
        if (cancelPending) {
            DinerProfileProvider.cancelAll();
        }
        new DinerProfileProvider(null, response -> {
            DinerProfile profile = (DinerProfile) response;
            UserProvider.persist(profile);
            listener.onUserDetailsSuccess(profile);
        }, listener::onUserDetailsError, email).execute();
    }

    private static void requestToken(AuthRequest request, final String email, String secret, final LoginListener listener) {
        AuthProvider provider = new AuthProvider(auth -> {
            storeAccount(email, auth);
            listener.onUserLogInSuccess(email);
        }, listener::onUserLogInFailed, request);
        provider.setUserName(email);
        provider.setPassword(secret);
        provider.fetch();
    }

    /** The app keeps one account: another diner's account is removed first. */
    private static void storeAccount(String email, Auth auth) {
        AccountManager accountManager = AccountManager.get(OpenTableApplication.getContext());
        Account account = new Account(email, Constants.ACCOUNT_MANAGER_ACCOUNT_TYPE);
        for (Account old : accountManager.getAccountsByType(Constants.ACCOUNT_MANAGER_ACCOUNT_TYPE)) {
            if (!old.equals(account)) {
                accountManager.removeAccountExplicitly(old);
            }
        }
        accountManager.addAccountExplicitly(account, null, null);
        accountManager.setAuthToken(account, Constants.ACCOUNT_MANAGER_ACCOUNT_TYPE, auth.getAccessToken());
    }
}
