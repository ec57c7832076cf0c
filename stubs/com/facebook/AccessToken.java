/*
 * Stand-in for the Facebook Android SDK (not in this offline build; Facebook's login service cannot be reached from here): the signed-in Facebook session's token. Logging in signs in the Facebook account set on
 * this machine (AccountManager type ACCOUNT_TYPE; its user data "id", "token", "email",
 * "first_name", "last_name", "name").
 */
package com.facebook;

import android.accounts.Account;
import android.accounts.AccountManager;

public class AccessToken {
    public static final String ACCOUNT_TYPE = "com.facebook.auth.login";

    private static AccessToken current;

    private final String token;
    private final String userId;
    final Account account;

    AccessToken(String token, String userId, Account account) {
        this.token = token;
        this.userId = userId;
        this.account = account;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    /** The session of the machine's Facebook account, or null when it holds none. */
    static AccessToken fromMachineAccount() {
        AccountManager manager = AccountManager.get(FacebookSdk.getApplicationContext());
        for (Account account : manager.getAccountsByType(ACCOUNT_TYPE)) {
            String token = manager.getUserData(account, "token");
            if (token != null) {
                return new AccessToken(token, manager.getUserData(account, "id"), account);
            }
        }
        return null;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
