package com.opentable.activities.search.refine;

import com.opentable.dataservices.mobilerest.model.Cuisine;
import com.opentable.dataservices.mobilerest.model.Neighborhood;
import com.opentable.dataservices.mobilerest.model.Offer;
import com.opentable.dataservices.mobilerest.model.TableAttribute;

import java.util.ArrayList;
import java.util.List;

/**
 * The sort and filters chosen in the refine dialog (or, built from a search's answer, the filters
 * that its results offer).
 */
public class SelectedFilters {

	private SortType sort;
	private Float distanceCutoff;
	private boolean mapDistance;
	private boolean onlyPop;
	private final List<PriceBand> priceBandIds = new ArrayList<>();
	private final List<TableAttribute> seatingOptions = new ArrayList<>();
	private final ArrayList<Cuisine> cuisines = new ArrayList<>();
	private final ArrayList<Neighborhood> neighborhoods = new ArrayList<>();
	private final ArrayList<Offer> offers = new ArrayList<>();
	private final List<String> amenities = new ArrayList<>();

	public SortType getSort() {
		return sort;
	}

	public void setSort(SortType sort) {
		this.sort = sort;
	}

	public Float getDistanceCutoff() {
		return distanceCutoff;
	}

	public void setDistanceCutoff(Float distanceCutoff) {
		this.distanceCutoff = distanceCutoff;
	}

	public boolean getMapDistance() {
		return mapDistance;
	}

	public void setMapDistance(boolean mapDistance) {
		this.mapDistance = mapDistance;
	}

	public boolean getOnlyPop() {
		return onlyPop;
	}

	public void setOnlyPop(boolean onlyPop) {
		this.onlyPop = onlyPop;
	}

	public List<PriceBand> getPriceBandIds() {
		return priceBandIds;
	}

	public List<TableAttribute> getSeatingOptions() {
		return seatingOptions;
	}

	public ArrayList<Cuisine> getCuisines() {
		return cuisines;
	}

	public ArrayList<Neighborhood> getNeighborhoods() {
		return neighborhoods;
	}

	public ArrayList<Offer> getOffers() {
		return offers;
	}

	public List<String> getAmenities() {
		return amenities;
	}

	/** A sort other than Best, a distance, or any chosen item counts as a filter. */
	public boolean areAnyFiltersSelected() {
		return (sort != null && sort != SortType.Best) || distanceCutoff != null || mapDistance || onlyPop
				|| !priceBandIds.isEmpty() || !seatingOptions.isEmpty() || !cuisines.isEmpty()
				|| !neighborhoods.isEmpty() || !offers.isEmpty() || !amenities.isEmpty();
	}

	public void clear() {
		sort = null;
		distanceCutoff = null;
		mapDistance = false;
		onlyPop = false;
		priceBandIds.clear();
		seatingOptions.clear();
		cuisines.clear();
		neighborhoods.clear();
		offers.clear();
		amenities.clear();
	}

	@Override
	public String toString() {
		return "SelectedFilters{sort=" + sort + ", distance=" + distanceCutoff + ", prices=" + priceBandIds
				+ ", cuisines=" + cuisines + ", neighborhoods=" + neighborhoods + ", offers=" + offers + "}";
	}
}
