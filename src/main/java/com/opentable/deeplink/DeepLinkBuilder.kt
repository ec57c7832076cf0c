package com.opentable.deeplink

import android.net.Uri

/**
 * Builds the links the app hands out: a restaurant's page as shared with others carries where it
 * was shared from, so that the link, opened, is known as a share from the app.
 */
object DeepLinkBuilder {
    const val PARAM_REFERRER = "ref"
    const val SHARE_REFERRER = "android_share"

    /** The url with the sharing parameters added (an empty string when there is no url). */
    @JvmStatic
    fun addSharingUrlParams(url: String?): String {
        if (url.isNullOrEmpty()) {
            return ""
        }
        val uri = Uri.parse(url)
        if (uri.getQueryParameter(PARAM_REFERRER) != null) {
            return url
        }
        return uri.buildUpon().appendQueryParameter(PARAM_REFERRER, SHARE_REFERRER).build().toString()
    }
}
