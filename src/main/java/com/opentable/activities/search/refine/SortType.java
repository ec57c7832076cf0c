package com.opentable.activities.search.refine;

/**
 * How the refine dialog orders search results, each by the sort name of the search request; Best
 * is the nearest first.
 */
public enum SortType {
	Best("Distance"),
	Distance("Distance"),
	Rating("BayesianAverage");

	private final String requestSort;

	SortType(String requestSort) {
		this.requestSort = requestSort;
	}

	public String getRequestSort() {
		return requestSort;
	}
}
