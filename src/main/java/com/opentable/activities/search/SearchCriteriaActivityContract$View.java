package com.opentable.activities.search;

/**
 * Marker view contract for the search criteria activity; it declares no methods, so any class can
 * implement it.
 */
public interface SearchCriteriaActivityContract$View {
}
