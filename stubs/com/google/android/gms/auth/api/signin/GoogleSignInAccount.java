/*
 * Stand-in for Google Play services (play-services-auth): a signed-in Google account, read from the machine's account of
 * that e-mail (see GoogleSignInApi).
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.net.Uri;

import com.opentable.OpenTableApplication;

/**
 * Fields come from the account's AccountManager user data rather than from Google's sign-in
 * service, and a key the account lacks gives null.
 */
public class GoogleSignInAccount {
    static final String ACCOUNT_TYPE = "com.google";

    private final String email;
    private final String id;
    private final String displayName;
    private final String givenName;
    private final String familyName;
    private final String idToken;

    private GoogleSignInAccount(AccountManager manager, Account account) {
        email = account.name;
        id = manager.getUserData(account, "id");
        displayName = manager.getUserData(account, "display_name");
        givenName = manager.getUserData(account, "given_name");
        familyName = manager.getUserData(account, "family_name");
        idToken = manager.getUserData(account, "id_token");
    }

    static GoogleSignInAccount fromMachineAccount(String email) {
        AccountManager manager = AccountManager.get(OpenTableApplication.getContext());
        for (Account account : manager.getAccountsByType(ACCOUNT_TYPE)) {
            if (account.name.equals(email)) {
                return new GoogleSignInAccount(manager, account);
            }
        }
        return null;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    /**
     * Always null in this stub, unlike Play services, which gives the profile photo's URL when the
     * account has one.
     */
    public Uri getPhotoUrl() {
        return null;
    }

    public String getIdToken() {
        return idToken;
    }

    @Override
    public String toString() {
        return "GoogleSignInAccount{" + email + "}";
    }
}
