/*
 * Static Facebook helpers. They build the requested permission list through
 * OpenTableFacebookPermissions, prefetch the permission configuration into the HTTP cache, report
 * the login flag from DomainHelper, and fetch a profile image by user id.
 */
package com.opentable.facebook;

import android.graphics.Bitmap;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.opentable.R;
import com.opentable.helpers.DomainHelper;
import com.opentable.helpers.ResourceHelper;
import com.opentable.utils.Images;
import com.opentable.utils.Url;
import com.opentable.utils.http.HTTPGetLight;

import java.util.List;

/**
 * Helper class/utilities for Facebook.
 */
public final class FacebookUtility {
    public static List<String> getPermissions() {
        return new OpenTableFacebookPermissions().getFacebookPermissionList();
    }

    public static void primePermissions() {
        TypeToken<JsonObject> typeToken = new TypeToken<JsonObject>() {
        };

        HTTPGetLight<JsonObject> client = new HTTPGetLight<JsonObject>(typeToken);
        // The response is discarded here; the request is made only for its caching side effect.
        client.doCache().isRawUrl().execute(new Url(DomainHelper.getFacebookPermissionsUrl()));
    }

    public static boolean isFacebookLoginEnabled() {
        return DomainHelper.isFacebookEnabled();
    }

    public static Bitmap getBitmapByUid(String uid) {
        // The uid is substituted into the profile-image URL format string, and the image is
        // fetched from that URL.
        String url = String.format(ResourceHelper.getString(R.string.format_url_facebook_profile_image), uid);
        return Images.getBitmapFromUrl(url);
    }
}
