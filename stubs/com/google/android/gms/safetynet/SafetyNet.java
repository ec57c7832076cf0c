/*
 * Stand-in for Google Play services (play-services-safetynet): Google's device and reCAPTCHA check can't be reached from
 * here; see SafetyNetClient.
 */
package com.google.android.gms.safetynet;

import android.content.Context;

public final class SafetyNet {
    public static SafetyNetClient getClient(Context context) {
        return new SafetyNetClient();
    }
}
