/*
 * Holds the OAuth client settings and grant types for user and anonymous access, and the
 * preference keys under which OAuthTokenHelper stores the anonymous token.
 */
package com.opentable.dataservices.util;

public class Constants {
    /**
     * OAuth
     */
    public static final String OAUTH_USER_CLIENT                             = "YOUR_OAUTH_USER_CLIENT_ID";
    public static final String OAUTH_USER_SECRET                             = "YOUR_OAUTH_USER_SECRET";
    /**
     * The user flow uses the password grant type, while the anonymous flow below uses implicit.
     */
    public static final String OAUTH_USER_GRANT_TYPE                         = "password";

    public static final String OAUTH_ANON_CLIENT                             = "YOUR_OAUTH_ANON_CLIENT_ID";
    public static final String OAUTH_ANON_SECRET                             = "YOUR_OAUTH_ANON_SECRET";
    public static final String OAUTH_ANON_GRANT_TYPE                         = "implicit";


    /**
     * Each key must stay stable, or OAuthTokenHelper will no longer find tokens saved under the
     * old key.
     */
    public static final String PREF_OAUTH_ANON_TOKEN                         = "oauthToken";
    public static final String PREF_OAUTH_ANON_TOKEN_EXPIRES_IN              = "oauthTokenExpiresIn";
    public static final String PREF_OAUTH_ANON_TOKEN_SCOPE                   = "oauthTokenScope";
    public static final String PREF_OAUTH_ANON_TOKEN_TYPE                    = "oauthTokenType";
    public static final String PREF_OAUTH_ANON_TOKEN_REQUEST_TIMESTAMP       = "oauthTokenRequestTimestamp";



    public static final String PROFILE_LOGIN_USER                            = "profileLoginUser";
}
