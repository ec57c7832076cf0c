package com.opentable.helpers;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.opentable.OpenTableApplication;
import com.opentable.accountmanager.LoginManager;
import com.opentable.event.UserDetailsChangedEvent;
import com.opentable.models.providers.UserProvider;

import de.greenrobot.event.EventBus;

/**
 * Signs the diner out: of Google and Facebook, then of the app, whose account (with its token) and
 * stored user go; listeners of the user hear that there is none.
 */
public final class LogoutHelper {

    private LogoutHelper() {
    }

    public static void logout(GoogleApiClient googleApiClient) {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(googleApiClient);
        }
        logoutFb();
        Account account = LoginManager.getAccount();
        if (account != null) {
            AccountManager.get(OpenTableApplication.getContext()).removeAccountExplicitly(account);
        }
        UserProvider.purge();
        EventBus.getDefault().post(new UserDetailsChangedEvent(null));
    }

    public static void logoutFb() {
        com.facebook.login.LoginManager.getInstance().logOut();
    }
}
