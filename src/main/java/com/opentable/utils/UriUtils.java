/*
 * Collects the decoded names of a Uri's query parameters, in first-seen order and without
 * duplicates, by splitting the still-encoded query on '&' and taking each segment's text before
 * its first '='. Decoding happens after splitting, so an encoded '&' or '=' inside a name doesn't
 * split it.
 */
package com.opentable.utils;

import android.net.Uri;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class UriUtils {

    public static Set<String> getQueryParameterNames(Uri uri) {
        String query = uri.getEncodedQuery();

        if (query == null)
            return Collections.emptySet();

        Set<String> names = new LinkedHashSet<String>();
        int start = 0;
        do {
            int next = query.indexOf('&', start);
            int end = (next == -1) ? query.length() : next;

            int separator = query.indexOf('=', start);
            // An '=' beyond end belongs to a later parameter, so in "a=1&b&c=2" the segment "b"
            // has no separator and its whole text becomes the name.
            if (separator > end || separator == -1) {
                separator = end;
            }

            String name = query.substring(start, separator);
            names.add(Uri.decode(name));

            // Move start to the beginning of the next parameter.
            start = end + 1;
        } while (start < query.length());

        return Collections.unmodifiableSet(names);
    }

}
