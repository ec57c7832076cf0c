/*
 * Silently tries Google Plus sign-in for each candidate account in turn and records the outcome in
 * shared preferences through CrossClientAuthHelper. start resets state and calls tryAccount, which
 * builds and connects a client for the current index. Each connection callback advances the index
 * and calls tryAccount again, so attempts run one at a time. finish ends a run and writes either
 * the authorized name or the result code.
 */
package com.opentable.googleplus;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.List;

/**
 * We attempt to authorize each account in the list we are given.
 * If it fails, we will move to the next account in the list.
 * When it succeeds, we store the account's name and remember that we've been authorized.
 */
final class CrossClientAuthHandler implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Created on the first getInstance call; the account list is read from AccountManager only
     * then.
     */
    private static CrossClientAuthHandler mInstance = null;
    /**
     * Marker kept at index 0 of the list; a success on it ends the run at once.
     */
    private static final String DEFAULT_ACCOUNT = "<>";

    private final Context mApplicationContext;
    private final List<String> mAccountsToTry;
    /**
     * Reused for every account: tryAccount sets the name on it and builds a fresh client from it.
     */
    private final GoogleApiClient.Builder mPlusClientTemplate;

    private GoogleApiClient mCurrentPlusClient;
    private int mCurrentAccountIndex;
    private String mAuthedAccountName;
    private boolean mIsStarted;
    private int mResult = CrossClientAuthHelper.RESULT_NONE;
    /**
     * Not reset by start, so at most four reconnects happen over the instance's life.
     */
    private int mConnectionsInterruptedCount = 0;

    private CrossClientAuthHandler(Context applicationContext, List<String> accountsToTry) {
        mAccountsToTry = accountsToTry;
        mApplicationContext = applicationContext.getApplicationContext();
        mPlusClientTemplate = new GoogleApiClient.Builder(applicationContext.getApplicationContext(), this, this);
        mPlusClientTemplate.addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN);
    }

    /**
     * Get the singleton instance. This will create it for you.
     */
    public static CrossClientAuthHandler getInstance(Context context) {
        if (mInstance == null) {
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
            int accountsLength = accounts.length;
            List<String> accountNames = new ArrayList<>(accountsLength + 1);
            accountNames.add(DEFAULT_ACCOUNT);
            for (int i = 0; i < accountsLength; i++) {
                accountNames.add(accounts[i].name);
            }
            mInstance = new CrossClientAuthHandler(context, accountNames);
        }
        return mInstance;
    }

    public void start() {
        // Calls made during a run are ignored; finish clears the flag.
        if (!mIsStarted) {
            mIsStarted = true;
            mCurrentAccountIndex = 0;
            mAuthedAccountName = null;
            mResult = CrossClientAuthHelper.RESULT_NONE;
            tryAccount();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        switch (connectionResult.getErrorCode()) {
            case ConnectionResult.NETWORK_ERROR:
            case ConnectionResult.INTERNAL_ERROR:
                // Stops the run at once and overwrites any earlier success, which is then stored
                // as a transient error.
                mResult = CrossClientAuthHelper.RESULT_TRANSIENT_ERROR;
                finish();
                break;
            default:
                // Other errors mean needing auth only while no account has succeeded; the next
                // account is still tried.
                if (mAuthedAccountName == null) {
                    mResult = CrossClientAuthHelper.RESULT_NEEDS_AUTH;
                }
                mCurrentAccountIndex++;
                tryAccount();
                break;
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        if (mCurrentPlusClient != null) {
            if (mCurrentPlusClient.isConnected()) {
                String accountName = null;
                Person person = Plus.PeopleApi.getCurrentPerson(mCurrentPlusClient);
                if (person != null) {
                    accountName = Plus.AccountApi.getAccountName(mCurrentPlusClient);
                }
                // The client only serves to read the account name.
                mCurrentPlusClient.disconnect();
                if (mAuthedAccountName == null) {
                    mAuthedAccountName = accountName;
                    mResult = CrossClientAuthHelper.RESULT_SUCCESS;
                    if (mAccountsToTry != null &&
                            mAccountsToTry.size() > mCurrentAccountIndex &&
                            DEFAULT_ACCOUNT.equals(mAccountsToTry.get(mCurrentAccountIndex))) {
                        // We don't want to try default when an account has already
                        // been used
                        finish();
                        return;
                    }
                } else {
                    // Example with the list [marker, A, B]: the marker fails (NEEDS_AUTH), A
                    // connects (SUCCESS, name A), then B connects, giving
                    // RESULT_NEEDS_ACCOUNT_CHOOSER, which finish stores as an error; had B failed
                    // instead, SUCCESS with A would be stored.
                    mResult = CrossClientAuthHelper.RESULT_NEEDS_ACCOUNT_CHOOSER;
                }
                mCurrentAccountIndex++;
                tryAccount();
            } else if (mConnectionsInterruptedCount < 4) {
                mConnectionsInterruptedCount++;
                mCurrentPlusClient.connect();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {}

    private void tryAccount() {
        // Past the last index the run ends; this is how a full pass over the list finishes.
        if (mCurrentAccountIndex >= mAccountsToTry.size()) {
            finish();
        } else {
            mPlusClientTemplate.setAccountName(mAccountsToTry.get(mCurrentAccountIndex));
            mCurrentPlusClient = mPlusClientTemplate.build();
            mCurrentPlusClient.connect();
        }
    }

    private void finish() {
        mIsStarted = false;
        // Only a success stores the account name; every other code goes to setResultError.
        if (mResult != CrossClientAuthHelper.RESULT_SUCCESS) {
            CrossClientAuthHelper.setResultError(mApplicationContext, mResult);
        } else {
            CrossClientAuthHelper.setResultSuccess(mApplicationContext, mAuthedAccountName);
        }
    }
}
