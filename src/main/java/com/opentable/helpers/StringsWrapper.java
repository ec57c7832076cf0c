package com.opentable.helpers;

import com.opentable.utils.Strings;

/**
 * Strings as an object that helpers are handed.
 */
public class StringsWrapper {

    public boolean isEmpty(CharSequence s) {
        return Strings.isEmpty(s);
    }
}
