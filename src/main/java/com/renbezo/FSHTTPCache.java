package com.renbezo;

import com.opentable.utils.http.BasicHTTPCache;

/**
 * Caches the json responses for the Renbezo API
 */
public class FSHTTPCache extends BasicHTTPCache {
    private static final String DB_NAME = "fscache.db";
    /**
     * Changing this version number is how the base cache learns that its stored schema or contents
     * must be rebuilt.
     */
    private static final int DB_VERSION = 2;

    // All Renbezo responses are the same content type
    public static final String TYPE_PHOTOS = "FSPHOTOS";
    /**
     * Every type written to the cache must be listed here, or purgeCache() will leave its rows
     * behind.
     */
    private static final String[] ALL_TYPES = { TYPE_PHOTOS };

    @Override
    protected String getDBName() {
        return DB_NAME;
    }

    @Override
    protected int getDBVersion() {
        return DB_VERSION;
    }

    /**
     * Purge all types from the cache table
     */
    public void purgeCache() {
        purgeCache(ALL_TYPES);
    }
}
