/*
 * Stand-in for Google Play services (play-services-base): a client of Play services; connecting succeeds where Play
 * services are available (the service itself can't be reached) and, for a client that names a Google account, the
 * machine holds it (its first one serves a client that names none, or the default "<>"); the callbacks are told later
 * on the main thread, as Google's client tells them, never inside connect().
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public static final int SIGN_IN_MODE_REQUIRED = 1;
    public static final int SIGN_IN_MODE_OPTIONAL = 2;

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final String accountName;
    private Account account;
    private boolean connected;

    GoogleApiClient(Builder builder) {
        context = builder.context;
        callbacks = builder.callbacks;
        failedListeners = builder.failedListeners;
        accountName = builder.accountName;
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        connect(SIGN_IN_MODE_OPTIONAL);
    }

    public void connect(int signInMode) {
        new Handler(Looper.getMainLooper()).post(() -> connected(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)));
    }

    private void connected(int code) {
        account = code == ConnectionResult.SUCCESS ? machineAccount() : null;
        if (code == ConnectionResult.SUCCESS && account == null && accountName != null && !"<>".equals(accountName)) {
            code = ConnectionResult.SIGN_IN_REQUIRED;
        }
        connected = code == ConnectionResult.SUCCESS;
        if (connected) {
            for (ConnectionCallbacks c : callbacks) {
                c.onConnected(null);
            }
        } else {
            for (OnConnectionFailedListener l : failedListeners) {
                l.onConnectionFailed(new ConnectionResult(code));
            }
        }
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /** The machine's Google account that the client is connected with (the stand-in's own member). */
    public Account getAccount() {
        if (!connected) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return account;
    }

    private Account machineAccount() {
        for (Account machineAccount : AccountManager.get(context).getAccountsByType("com.google")) {
            if (accountName == null || "<>".equals(accountName) || machineAccount.name.equals(accountName)) {
                return machineAccount;
            }
        }
        return null;
    }

    public static class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
        private String accountName;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder(Context context, ConnectionCallbacks callback, OnConnectionFailedListener listener) {
            this(context);
            addConnectionCallbacks(callback);
            addOnConnectionFailedListener(listener);
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public Builder addApi(Api<?> api) {
            return this;
        }

        /** The stand-in grants every scope of the account. */
        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder setAccountName(String accountName) {
            this.accountName = accountName;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
