package com.opentable.dataservices.mobilerest.model.user;

/**
 * The social sign-in providers a diner's account can be linked to; each is signed in by its OAuth
 * key, the same key as SocialType's.
 */
public enum SocialAccountType {
    FACEBOOK("facebook"),
    GOOGLE("google_id"),
    GOOGLEPLUS("google_plus");

    private final String oauthQsKey;

    SocialAccountType(String oauthQsKey) {
        this.oauthQsKey = oauthQsKey;
    }

    public String getOauthQsKey() {
        return oauthQsKey;
    }
}
