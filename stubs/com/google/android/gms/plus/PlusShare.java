/*
 * Stand-in for Google+ sharing of Google Play services (the service is gone and not on the class
 * path): a shared link arrives as vnd.google.deeplink://link/?deep_link_id=<the app's own link>.
 */
package com.google.android.gms.plus;

import android.content.Intent;
import android.net.Uri;

public final class PlusShare {
    private PlusShare() {
    }

    /** The app's own link that a shared Google+ link carries, or null when it carries none. */
    public static String getDeepLinkId(Intent intent) {
        Uri data = intent.getData();
        return data == null || data.isOpaque() ? null : data.getQueryParameter("deep_link_id");
    }
}
