/*
 * Stand-in for Google Play services (play-services-auth; Google's token service can't be reached from here): an OAuth
 * access token of a Google account set on this machine, the AccountManager's auth token of that account for the
 * "oauth2:<scopes>" token type.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, AuthenticatorException, OperationCanceledException {
        AccountManager manager = AccountManager.get(context);
        for (Account account : manager.getAccountsByType("com.google")) {
            if (account.name.equals(accountName)) {
                return manager.blockingGetAuthToken(account, scope, true);
            }
        }
        throw new AuthenticatorException("No Google account " + accountName + " on this machine");
    }
}
