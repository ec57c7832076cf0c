package com.opentable.models;

/**
 * One key and its number from the server's configuration for mobile devices; names follow the
 * app's Gson naming policy.
 */
public class ValueLookup {

    private String key;
    private int valueInt;

    public String getKey() {
        return key;
    }

    public int getValueInt() {
        return valueInt;
    }
}
