package com.opentable.accountmanager;

import com.android.volley.VolleyError;

/**
 * Outcome of a sign-in: exactly one of these is called, with the signed-in e-mail or with the
 * server's error.
 */
public interface LoginListener {

    void onUserLogInSuccess(String email);

    void onUserLogInFailed(VolleyError error);
}
