package com.opentable;

/**
 * App-wide constants.
 */
public final class Constants {
    public static final boolean DEBUG = BuildConfig.DEBUG;
    public static final String ACCOUNT_MANAGER_ACCOUNT_TYPE = "com.opentable.account";

    private Constants() {
    }
}
