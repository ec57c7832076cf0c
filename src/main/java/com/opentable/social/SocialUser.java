package com.opentable.social;

import com.opentable.SocialType;

/**
 * A diner's identity at a social sign-in provider.
 */
public class SocialUser {
    private String id;
    private String socialToken;
    private SocialType socialType = SocialType.UNKNOWN;
    private String socialProfileImageUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSocialToken() {
        return socialToken;
    }

    public SocialType getSocialType() {
        return socialType;
    }

    public void setSocialType(SocialType socialType) {
        this.socialType = socialType;
    }

    public String getSocialProfileImageUrl() {
        return socialProfileImageUrl;
    }

    public void setSocialProfileImageUrl(String socialProfileImageUrl) {
        this.socialProfileImageUrl = socialProfileImageUrl;
    }
}
