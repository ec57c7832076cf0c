package com.opentable.utils;

/**
 * String helpers.
 */
public class Strings {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
