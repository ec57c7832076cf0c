/* Stand-in for Google Play services (play-services-auth, Smart Lock for Passwords): the entry to the credentials client. */
package com.google.android.gms.auth.api.credentials;

import android.app.Activity;

public final class Credentials {
    private Credentials() {
    }

    public static CredentialsClient getClient(Activity activity) {
        return new CredentialsClient(activity.getApplicationContext());
    }
}
