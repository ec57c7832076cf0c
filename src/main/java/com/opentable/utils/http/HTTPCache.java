package com.opentable.utils.http;

/**
 * The app's cache of web-service answers (see BasicHTTPCache), one SQLite database.
 */
public class HTTPCache extends BasicHTTPCache {
    private static final String DB_NAME = "httpcache.db";
    private static final int DB_VERSION = 1;

    @Override
    protected int getDBVersion() {
        return DB_VERSION;
    }

    @Override
    protected String getDBName() {
        return DB_NAME;
    }
}
