package com.opentable.accountmanager;

import com.opentable.SocialType;
import com.opentable.dataservices.mobilerest.model.user.SocialAccountType;
import com.opentable.helpers.UserDetailManager;

/**
 * The login manager the sign-in screen hands to its presenter.
 */
public class OTLoginManager extends LoginManager {

    /**
     * The social provider the signed-in diner came in through, or null for an e-mail and password
     * sign-in (or nobody signed in).
     */
    public static SocialAccountType getSocialAccountProvider() {
        SocialType socialType = UserDetailManager.get().getUser().getSocialType();
        for (SocialAccountType type : SocialAccountType.values()) {
            if (socialType != null && type.getOauthQsKey().equals(socialType.getOauthQsKey())) {
                return type;
            }
        }
        return null;
    }
}
