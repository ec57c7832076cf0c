package com.opentable.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

/**
 * String helpers.
 */
public class Strings {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean notEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static String stringOrEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * @return the object's text, or "" for null
     */
    public static String toString(Object o) {
        return o == null ? "" : o.toString();
    }

    /**
     * @return the text with its first letter in upper case
     */
    public static String capitalize(String s) {
        if (isEmpty(s)) {
            return s;
        }
        return s.substring(0, 1).toUpperCase(Locale.getDefault()) + s.substring(1);
    }

    /**
     * @return the text with the first letter of each word in upper case and the others in lower case
     */
    public static String titleCase(String s) {
        if (isEmpty(s)) {
            return s;
        }
        StringBuilder out = new StringBuilder(s.length());
        boolean startOfWord = true;
        for (char c : s.toCharArray()) {
            out.append(startOfWord ? Character.toTitleCase(c) : Character.toLowerCase(c));
            startOfWord = Character.isWhitespace(c);
        }
        return out.toString();
    }

    public static String stringifyException(Throwable t) {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
