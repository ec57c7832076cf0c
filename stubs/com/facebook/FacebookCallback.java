/* Stand-in for the Facebook Android SDK (not in this offline build; Facebook's login service cannot be reached from here): the outcome of a login. */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
