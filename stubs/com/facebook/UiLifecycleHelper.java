/*
 * Stand-in for the Facebook Android SDK 3 (its session API is gone, and Facebook's login service cannot be reached from
 * here): ties the active Session to an activity's life. The session follows the machine's Facebook login (a login
 * through LoginStandInActivity opens it, logging out closes it); the callback hears each change of its state.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {
    private final Activity activity;
    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        FacebookSdk.sdkInitialize(activity);
        if (Session.getActiveSession() == null) {
            Session.setActiveSession(new Session(AccessToken.getCurrentAccessToken()));
        }
    }

    public void onResume() {
        followLogin();
    }

    /** A login's result: the machine's Facebook login that it left opens the session. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        followLogin();
    }

    /** The active session is kept for the process. */
    public void onPause() {
    }

    /** The active session is kept for the process. */
    public void onDestroy() {
    }

    /** The active session is kept for the process, so there is nothing to save. */
    public void onSaveInstanceState(Bundle outState) {
    }

    private void followLogin() {
        Session session = Session.getActiveSession();
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (session != null && session.accessToken != current) {
            session.accessToken = current;
            callback.call(session, session.getState(), null);
        }
    }
}
