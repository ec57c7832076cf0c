/*
 * Stand-in for Google Play services (play-services-safetynet): the reCAPTCHA challenge is Google's service, not reachable
 * here. A challenge with a site key answers a fresh one-time token (the app's server stand-in
 * checks it); one without a site key fails as the service does.
 */
package com.google.android.gms.safetynet;

import android.text.TextUtils;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class SafetyNetClient {
    public Task<SafetyNetApi.RecaptchaTokenResponse> verifyWithRecaptcha(String siteKey) {
        if (TextUtils.isEmpty(siteKey)) {
            return Task.forFailure(new IllegalArgumentException("no reCAPTCHA site key"));
        }
        return Task.forResult(new SafetyNetApi.RecaptchaTokenResponse(UUID.randomUUID().toString()));
    }
}
