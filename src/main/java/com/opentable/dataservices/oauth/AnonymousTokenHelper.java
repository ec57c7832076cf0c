package com.opentable.dataservices.oauth;

/**
 * The app's anonymous OAuth token as the screens that need no diner see it (kept by
 * OAuthTokenHelper); its text says whether a token is held that has not expired.
 */
public class AnonymousTokenHelper {

    public boolean hasValidToken() {
        return OAuthTokenHelper.hasValidToken();
    }

    @Override
    public String toString() {
        return "AnonymousTokenHelper{validToken=" + hasValidToken() + '}';
    }
}
