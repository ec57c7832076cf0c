package com.opentable.utils;

/**
 * The wall clock, handed to presenters that time what the user does.
 */
public class Clock {
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
