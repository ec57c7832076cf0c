package com.opentable.utils;

import android.net.Uri;

import com.opentable.helpers.DomainHelper;

/**
 * A web-service address: a path on DomainHelper's web-service URL (an absolute URL is kept as it
 * is), with query parameters added by q().
 */
public class Url {
    private final Uri.Builder builder;

    public Url(String pathOrUrl) {
        String url = pathOrUrl.startsWith("http://") || pathOrUrl.startsWith("https://")
                ? pathOrUrl
                : DomainHelper.getWebserviceUrl() + pathOrUrl;
        builder = Uri.parse(url).buildUpon();
    }

    /** Adds the query parameter key=value (encoded); a later q() with the same key adds another. */
    public Url q(String key, Object value) {
        builder.appendQueryParameter(key, String.valueOf(value));
        return this;
    }

    @Override
    public String toString() {
        return builder.build().toString();
    }
}
