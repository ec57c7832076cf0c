package com.opentable.dataservices.mobilerest.model.user;

import com.google.gson.annotations.SerializedName;
import com.opentable.social.SocialUser;

/**
 * A diner's account at a social provider, as sent to link it to the OpenTable account or to
 * register with it.
 */
public class SocialAccount {
    @SerializedName("provider")
    private SocialAccountProvider provider;
    @SerializedName("uid")
    private String uid;
    @SerializedName("accessToken")
    private String accessToken;

    public SocialAccount() {
    }

    public SocialAccount(SocialUser socialUser) {
        this.provider = SocialAccountProvider.fromType(socialUser.getSocialType().getSocialTypeId());
        this.uid = socialUser.getId();
        this.accessToken = socialUser.getSocialToken();
    }

    public void setProvider(SocialAccountProvider provider) {
        this.provider = provider;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
