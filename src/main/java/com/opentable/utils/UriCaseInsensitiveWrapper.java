/*
 * Looks up query parameters of a Uri while ignoring letter case: the constructor collects the
 * Uri's decoded parameter names once, and each lookup maps the requested key to a stored name
 * before asking the Uri for its value.
 */
package com.opentable.utils;

import android.net.Uri;

import java.util.Iterator;
import java.util.Set;

public class UriCaseInsensitiveWrapper {
    private Uri uri;
    private Set<String> caseSensitiveParameterNames;

    public UriCaseInsensitiveWrapper(Uri uri) {
        this.uri = uri;
        caseSensitiveParameterNames = UriUtils.getQueryParameterNames(uri);
    }

    public String getQueryParameter(String key) {
        key = getCaseSensitiveKey(key);
        if (key == null) {
            return null;
        }
        return uri.getQueryParameter(key);
    }

    private String getCaseSensitiveKey(String key) {
        String searchKey = null;
        for (String name : caseSensitiveParameterNames) {
            // The first name equal to the key ignoring case wins, in the set's first-seen order;
            // no match gives null, which getQueryParameter returns as is.
            if (key.compareToIgnoreCase(name) == 0) {
                searchKey = name;
                break;
            }
        }
        return searchKey;
    }
}
