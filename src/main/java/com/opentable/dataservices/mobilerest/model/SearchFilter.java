package com.opentable.dataservices.mobilerest.model;

/**
 * An option that search results can be refined by: its id and the name shown for it.
 */
public interface SearchFilter {
	String getFilterId();
	String getFilterDisplayName();
}
