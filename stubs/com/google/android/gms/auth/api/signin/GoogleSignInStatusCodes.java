/* Stand-in for Google Play services (play-services-auth): sign-in status codes. */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInStatusCodes {
    public static final int SIGN_IN_FAILED = 12500;
    public static final int SIGN_IN_CANCELLED = 12501;

    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case SIGN_IN_FAILED:
                return "SIGN_IN_FAILED";
            case SIGN_IN_CANCELLED:
                return "SIGN_IN_CANCELLED";
            // Any other code, even a common one, ends here; Play services names common codes too.
            default:
                return "unknown status code: " + statusCode;
        }
    }
}
