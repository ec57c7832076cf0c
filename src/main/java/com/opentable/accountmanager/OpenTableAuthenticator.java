/*
 * Answers the system account manager for the app's account type. When the user must sign in,
 * addAccount and getAuthToken both return the sign-in screen's intent under
 * AccountManager.KEY_INTENT, and the account manager hands that intent on to be started. Otherwise
 * getAuthToken returns the stored token with the account's name and type. hasFeatures answers
 * false for any feature list.
 */
package com.opentable.accountmanager;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.opentable.activities.LoginActivity;

/**
 * The authenticator of the app's account type (Constants.ACCOUNT_MANAGER_ACCOUNT_TYPE): adding an
 * account from the system's account settings opens the sign-in screen, and the account's token is
 * the one the sign-in stored on it.
 */
public class OpenTableAuthenticator extends AbstractAccountAuthenticator {
    private final Context context;

    public OpenTableAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        // The response and token type go into the sign-in intent, so the screen can report its
        // result back to the account manager that asked.
        Intent intent = LoginActivity.startFromSystemAddAccount(context, response, accountType, authTokenType);
        Bundle result = new Bundle();
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }

    /** A token that sign-in no longer holds needs a new sign-in. */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        Bundle result = new Bundle();
        // peekAuthToken only reads the token already stored on the account and makes no network
        // call, so the answer comes straight from the last sign-in.
        String token = AccountManager.get(context).peekAuthToken(account, authTokenType);
        if (token != null) {
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, token);
        } else {
            // With no stored token, the caller gets the sign-in intent in place of a token.
            result.putParcelable(AccountManager.KEY_INTENT,
                    LoginActivity.startFromSystemAddAccount(context, response, account.type, authTokenType));
        }
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // The answer is false whatever features are asked for.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
