package com.opentable.dataservices.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * List helpers for the models that the filters and favourites show by name.
 */
public class ArrayUtils {

    public interface HasName {
        String getName();
    }

    /**
     * A copy of the list in name order, ignoring case, with unnamed items last; null stays null.
     */
    public static <T extends HasName> ArrayList<T> sortByName(ArrayList<T> items) {
        if (items == null) {
            return null;
        }
        ArrayList<T> sorted = new ArrayList<>(items);
        Collections.sort(sorted, Comparator.comparing(HasName::getName,
                Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER)));
        return sorted;
    }
}
