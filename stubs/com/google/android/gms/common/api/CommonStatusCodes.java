/* Stand-in for Google Play services (play-services-base): status codes shared by the APIs. */
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SIGN_IN_REQUIRED = 4;
}
