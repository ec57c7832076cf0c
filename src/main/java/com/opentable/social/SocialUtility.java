/*
 * Static helpers for social login. One shows a failure alert built from a title, message and
 * button text; the others test a user's social type against FACEBOOK or GPLUS.
 */
package com.opentable.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.opentable.SocialType;
import com.opentable.models.User;

public class SocialUtility {

    public static void showSocialLoginFailureAlert(Activity activity, SocialLoginFailureAlertMessage alertMessage) {
        try {
            // The neutral button has a null listener, so it only closes the dialog.
            new AlertDialog.Builder(activity)
                .setTitle(alertMessage.getTitle())
                .setMessage(alertMessage.getMessage())
                .setNeutralButton(alertMessage.getButtonText(), null)
                .show();
        } catch (Exception ex) {
            // Any failure while building or showing the dialog is logged and not rethrown.
            Log.e("OpenTable", ex.getMessage(), ex);
        }
    }

    public static boolean isFacebookUser(User user) {
        // A null user throws NullPointerException here; the same holds for isGPlusUser.
        return user.getSocialType() == SocialType.FACEBOOK;
    }

    public static boolean isGPlusUser(User user) {
        return user.getSocialType() == SocialType.GPLUS;
    }
}
