package com.opentable.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.opentable.utils.http.HttpConfigurations;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import timber.log.Timber;

/**
 * Loads images off the main thread's way (callers run it in a background task).
 */
public final class Images {
    private Images() {
    }

    /**
     * The image at the url, or null when it can't be fetched or decoded.
     */
    public static Bitmap getBitmapFromUrl(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(HttpConfigurations.getConnectionTimeoutForUrl(url));
            connection.setReadTimeout(HttpConfigurations.getReadTimeoutForUrl(url));
            connection.setInstanceFollowRedirects(true);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException | RuntimeException e) {
            Timber.e(e, "can't load %s", url);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
