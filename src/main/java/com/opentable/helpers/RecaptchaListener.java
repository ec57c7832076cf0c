/*
 * Receives a recaptcha outcome: a user response token, or an exception.
 */
package com.opentable.helpers;

public interface RecaptchaListener {

    void onSuccess(String userResponseToken);

    void onFailure(Exception e);

}
