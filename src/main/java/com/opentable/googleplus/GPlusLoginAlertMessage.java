package com.opentable.googleplus;

import com.opentable.R;
import com.opentable.helpers.ResourceHelper;
import com.opentable.social.SocialLoginFailureAlertMessage;

/**
 * Used by GPlusLoginButton class to display a generic message if
 * there is a social login failure.
 */
public class GPlusLoginAlertMessage extends SocialLoginFailureAlertMessage{
	
    /**
     * Strings are read at construction, so the message follows the current locale.
     */
    public GPlusLoginAlertMessage() {
		super(ResourceHelper.getString(R.string.social_login_failed_title),
				ResourceHelper.getString(R.string.googleplus_login_failed_message),
				ResourceHelper.getString(R.string.social_login_failed_button_text));
	}
}
