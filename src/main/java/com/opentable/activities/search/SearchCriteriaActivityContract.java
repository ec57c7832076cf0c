package com.opentable.activities.search;

public interface SearchCriteriaActivityContract {
    /**
     * Marker view contract for the search criteria activity; it declares no methods, so any class can
     * implement it.
     */
    interface View {
    }
}
