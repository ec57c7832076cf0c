/*
 * Each service creation makes one authenticator for the app's account type, and each bind from the
 * system's account manager gets that authenticator's binder.
 */
package com.opentable.accountmanager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the system the app's account authenticator.
 */
public class AuthenticatorService extends Service {
    private OpenTableAuthenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        authenticator = new OpenTableAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
