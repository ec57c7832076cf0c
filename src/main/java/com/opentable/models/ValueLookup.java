package com.opentable.models;

/**
 * One server "value lookup" of the startup configuration: a key and its integer value
 * (1 switches the named feature on).
 */
public class ValueLookup {

    private String key;
    private int value;

    public String getKey() {
        return key;
    }

    public int getValueInt() {
        return value;
    }
}
