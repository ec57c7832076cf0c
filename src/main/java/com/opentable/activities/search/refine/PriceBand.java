package com.opentable.activities.search.refine;

import com.opentable.dataservices.mobilerest.model.SearchFilter;

/**
 * The price bands a search can be refined by; ANY (id 0) means no price filter.
 */
public enum PriceBand implements SearchFilter {
	ANY(0),
	ONE(1),
	TWO(2),
	THREE(3),
	FOUR(4);

	private final int id;

	PriceBand(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	@Override
	public String getFilterId() {
		return String.valueOf(id);
	}

	@Override
	public String getFilterDisplayName() {
		return name();
	}
}
