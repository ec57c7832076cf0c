/*
 * Holds a refine choice (sort, distance, popular-times flag, and lists of price bands, seating,
 * cuisines, neighborhoods, offers and amenities) and carries it across a Parcel, so it can travel
 * in fragment arguments and intents. The lists are final and the getters hand them out live, so
 * callers fill them in place, as SearchResultsFragment does. The parcel constructor must read
 * fields in exactly the order writeToParcel writes them.
 */
package com.opentable.activities.search.refine;

import android.os.Parcel;
import android.os.Parcelable;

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
public class SelectedFilters implements Parcelable {

	/**
	 * Null means no sort chosen; areAnyFiltersSelected treats it like Best.
	 */
	private SortType sort;
	/**
	 * Boxed so that null can mean no cutoff.
	 */
	private Float distanceCutoff;
	private boolean mapDistance;
	private boolean onlyPop;
	private final List<PriceBand> priceBandIds = new ArrayList<>();
	private final List<TableAttribute> seatingOptions = new ArrayList<>();
	private final ArrayList<Cuisine> cuisines = new ArrayList<>();
	private final ArrayList<Neighborhood> neighborhoods = new ArrayList<>();
	private final ArrayList<Offer> offers = new ArrayList<>();
	private final List<String> amenities = new ArrayList<>();

	public SelectedFilters() {
	}

	/** Filters of the given price bands alone (a search for restaurants priced like one). */
	public static SelectedFilters createFromPriceBandIds(int... ids) {
		SelectedFilters filters = new SelectedFilters();
		// Each id is matched against every band except ANY, so 0 and unknown ids are dropped and a
		// repeated id is added twice; (2, 9, 2) gives [TWO, TWO].
		for (int id : ids) {
			for (PriceBand band : PriceBand.values()) {
				if (band != PriceBand.ANY && band.getId() == id) {
					filters.priceBandIds.add(band);
				}
			}
		}
		return filters;
	}

	protected SelectedFilters(Parcel in) {
		int sortIndex = in.readInt();
		// -1 marks no sort; any other value indexes SortType.values().
		sort = sortIndex < 0 ? null : SortType.values()[sortIndex];
		distanceCutoff = (Float) in.readValue(Float.class.getClassLoader());
		mapDistance = in.readInt() != 0;
		onlyPop = in.readInt() != 0;
		// Enums travel by name, so valueOf throws IllegalArgumentException for a name that is not
		// a constant.
		for (String name : in.createStringArrayList()) {
			priceBandIds.add(PriceBand.valueOf(name));
		}
		for (String name : in.createStringArrayList()) {
			seatingOptions.add(TableAttribute.valueOf(name));
		}
		// The typed lists are read into the existing final lists.
		in.readTypedList(cuisines, Cuisine.CREATOR);
		in.readTypedList(neighborhoods, Neighborhood.CREATOR);
		in.readTypedList(offers, Offer.CREATOR);
		in.readStringList(amenities);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The ordinal, or -1 for none, matching what the constructor expects.
		dest.writeInt(sort == null ? -1 : sort.ordinal());
		// writeValue keeps null apart from a number.
		dest.writeValue(distanceCutoff);
		dest.writeInt(mapDistance ? 1 : 0);
		dest.writeInt(onlyPop ? 1 : 0);
		ArrayList<String> names = new ArrayList<>();
		for (PriceBand band : priceBandIds) {
			names.add(band.name());
		}
		dest.writeStringList(names);
		names = new ArrayList<>();
		for (TableAttribute attribute : seatingOptions) {
			names.add(attribute.name());
		}
		dest.writeStringList(names);
		dest.writeTypedList(cuisines);
		dest.writeTypedList(neighborhoods);
		dest.writeTypedList(offers);
		dest.writeStringList(amenities);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<SelectedFilters> CREATOR = new Creator<SelectedFilters>() {
		@Override
		public SelectedFilters createFromParcel(Parcel in) {
			return new SelectedFilters(in);
		}

		@Override
		public SelectedFilters[] newArray(int size) {
			return new SelectedFilters[size];
		}
	};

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
		// Sort Best with nothing else gives false; sort Distance alone gives true.
		return (sort != null && sort != SortType.Best) || distanceCutoff != null || mapDistance || onlyPop
				|| !priceBandIds.isEmpty() || !seatingOptions.isEmpty() || !cuisines.isEmpty()
				|| !neighborhoods.isEmpty() || !offers.isEmpty() || !amenities.isEmpty();
	}

	/**
	 * Returns every field to the state of a new instance; the lists are emptied in place, so lists
	 * taken from the getters see the change.
	 */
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
