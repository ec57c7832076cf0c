package com.opentable.accountmanager;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.opentable.Constants;
import com.opentable.OpenTableApplication;

/**
 * The signed-in diner's Android account.
 */
public class LoginManager {

    /**
     * The app's account, or null when nobody is signed in.
     */
    public static Account getAccount() {
        Account[] accounts = AccountManager.get(OpenTableApplication.getContext())
                .getAccountsByType(Constants.ACCOUNT_MANAGER_ACCOUNT_TYPE);
        return accounts.length > 0 ? accounts[0] : null;
    }
}
