/*
 * Stand-in for Google Play services (play-services-auth, Smart Lock for Passwords): the hint picker. It answers the e-mail
 * of the first Google account set on this machine, or a cancel when there is none.
 */
package com.google.android.gms.auth.api.credentials;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class HintPickerStandInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        if (accounts.length == 0) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(Credential.EXTRA_KEY, new Credential(accounts[0].name, null)));
        }
        finish();
    }
}
