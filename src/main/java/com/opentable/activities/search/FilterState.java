/*
 * Holds the filter choices offered for a restaurant search (cuisines, neighborhoods, diners'
 * choice, offers) together with the user's current selections, and carries both between components
 * as a Parcelable. Each setter compares the new value with the stored one and raises valuesChanged
 * only on a real difference, so callers can ask valuesChanged() whether a search must be re-run;
 * clear() resets selections and the flag. Distance choices come from resources and are cached in
 * static fields shared by every instance, filled lazily on first use. The default distance prefers
 * the last distance remembered through RecentsHelper. writeToParcel and the Parcel constructor
 * must keep exactly the same field order.
 */
package com.opentable.activities.search;

import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;

import com.opentable.R;
import com.opentable.dataservices.mobilerest.model.Cuisine;
import com.opentable.dataservices.mobilerest.model.DinersChoice;
import com.opentable.dataservices.mobilerest.model.Filter;
import com.opentable.dataservices.mobilerest.model.Neighborhood;
import com.opentable.dataservices.mobilerest.model.Offer;
import com.opentable.dataservices.mobilerest.model.SearchRequest;
import com.opentable.dataservices.util.ArrayUtils;
import com.opentable.helpers.DomainHelper;
import com.opentable.helpers.RecentsHelper;
import com.opentable.helpers.ResourceHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilterState implements Parcelable {

    /**
     * Shared by all instances: setSort overwrites it, so later instances and clear() start from
     * the most recently chosen sort rather than always Distance.
     */
    private static SearchRequest.SortType defaultSortType = SearchRequest.SortType.Distance;
    /**
     * Stays 0 unless configureDistances reads a resource index that lies inside the distances
     * array.
     */
    private static int defaultDistanceIndex;
	/**
	 * Static cache, null until configureDistances runs; restoring from a Parcel also overwrites it
	 * for every instance.
	 */
	private static float[] distances = null;
	static final int POP_OFFER_ID = -1;
	
	public static final Creator<FilterState> CREATOR = new Creator<FilterState>() {
        public FilterState createFromParcel(Parcel in) {
            return new FilterState(in);
        }
        public FilterState[] newArray(int size) {
            return new FilterState[size];
        }
    };
    
    /**
     * Boolean to see if filters have been modified since last applied.
     */
    private boolean valuesChanged;
    
    public FilterState() {
        valuesChanged = false;
    }
    
    /**
     * Reads fields in the same order writeToParcel writes them; changing the order on one side
     * only would misread every later field. The lists are created first because readTypedList
     * fills an existing list.
     */
    public FilterState(Parcel in) {
        valuesChanged = false;
        
        cuisines = new ArrayList<Cuisine>();
        neighborhoods = new ArrayList<Neighborhood>();
        dinersChoice = new ArrayList<DinersChoice>();
        offers = new ArrayList<Offer>();
        
        in.readTypedList(cuisines, Cuisine.CREATOR);
        in.readTypedList(neighborhoods, Neighborhood.CREATOR);
        in.readTypedList(dinersChoice, DinersChoice.CREATOR);
        in.readTypedList(offers, Offer.CREATOR);
        distances = in.createFloatArray();
        have1000pt = in.readByte() > 0;
        // valueOf throws IllegalArgumentException if the stored name matches no SortType constant.
        sort = SearchRequest.SortType.valueOf(in.readString());
        selectedDistance = in.readFloat();
        selectedCuisineIds = in.createStringArray();
        selectedNeighborhoodIds = in.createIntArray();
        selectedDinersChoice = in.readString();
        selectedPriceBandIds = in.createIntArray();
        selectedOfferIds = in.createIntArray();
        onlyPop = in.readByte() > 0;
        onlyOffers = in.readByte() > 0;
        valuesChanged = in.readByte() > 0;
        selectedOfferTypeIds = in.createIntArray();
    }
    
    ArrayList<Cuisine> cuisines;
	/**
	 * Option lists are sorted by name through ArrayUtils; selections keep their field defaults
	 * (NaN distance, null arrays, false flags).
	 */
	public FilterState(Filter f) {
	    valuesChanged = false;
		cuisines = ArrayUtils.sortByName(f.getCuisines());
		neighborhoods = ArrayUtils.sortByName(f.getNeighborhoods());
		dinersChoice = ArrayUtils.sortByName(f.getDinersChoice());
		offers = ArrayUtils.sortByName(f.getOffers());
	}
	
	/**
	 * Copies only the selections, not the option lists or valuesChanged; arrays are assigned by
	 * reference, so both instances then share them.
	 */
	public void copyFilterOptions(FilterState f) {
	    sort = f.sort;
        selectedDistance = f.selectedDistance;
        selectedCuisineIds = f.selectedCuisineIds;
        selectedNeighborhoodIds = f.selectedNeighborhoodIds;
        selectedDinersChoice = f.selectedDinersChoice;
        selectedPriceBandIds = f.selectedPriceBandIds;
        selectedOfferIds = f.selectedOfferIds;
        onlyPop = f.onlyPop;
        onlyOffers = f.onlyOffers;
        selectedOfferTypeIds = f.selectedOfferTypeIds;
    }
	
	public void clear() {
	    // Goes back to the last sort set on any instance, not necessarily Distance.
	    sort = defaultSortType;
	    selectedDistance = Float.NaN;
	    selectedCuisineIds = null;
	    selectedNeighborhoodIds = null;
	    selectedDinersChoice = null;
	    selectedPriceBandIds = null;
	    selectedOfferIds = null;
	    onlyPop = false;
	    onlyOffers = false;
	    selectedOfferTypeIds = null;
	    valuesChanged = false;
	}
	
	public boolean valuesChanged() {
	    return valuesChanged;
	}
	
	public boolean filtersSelected() {
	    // Null and empty arrays both count as no selection, while a non-null diners' choice always
	    // counts; sort and distance are not considered.
	    return (selectedCuisineIds != null && selectedCuisineIds.length > 0) ||
	                    (selectedNeighborhoodIds != null && selectedNeighborhoodIds.length > 0) ||
	                    (selectedDinersChoice != null) ||
	                    (selectedPriceBandIds != null && selectedPriceBandIds.length > 0) ||
	                    onlyPop ||
	                    onlyOffers ||
	                    (selectedOfferIds != null && selectedOfferIds.length > 0)||
	                    (selectedOfferTypeIds != null && selectedOfferTypeIds.length > 0);
	}
	
	public SearchRequest.SortType getSort() {
		return sort;
	}
	public void setSort(SearchRequest.SortType sort) {
	    // Enum constants are compared by reference; a change also updates the static default so
	    // later instances inherit it.
	    if(sort != this.sort) {
	        valuesChanged = true;
	        this.sort = sort;
	        defaultSortType = sort;
	    }
	}
	
	public float[] getDistances() {
		if (distances == null) {
    		configureDistances();			
    	}
		return distances;
	}
	public void setDistance(float distance) {
	    setDistance(distance, false);
	}
	
	/**
	 * Compares with the current distance, so picking the current distance again changes nothing.
	 * When setAsDefault is true the value is saved as the last distance filter
	 * even if unchanged.
	 */
	public void setDistance(float distance, boolean setAsDefault) {
        // Compares against getDistance, which falls back to the default when nothing is selected.
        // Example: default 5.0 and no selection, setDistance(5.0) leaves selectedDistance NaN and
        // valuesChanged false.
        if(distance != getDistance()) {
            valuesChanged = true;
            selectedDistance = distance;
        }
        if(setAsDefault) {
            RecentsHelper.setLastDistanceFilter(distance);
        }
    }
	
	/**
	 * @return the selected distance or, if none, the default distance.
	 */
	public float getDistance() {
		// NaN in selectedDistance marks no selection.
		return Float.isNaN(selectedDistance) ? defaultDistance() : selectedDistance;
	}
	
	public float getAppDefaultDistance() {
	    if (distances == null) {
            configureDistances();           
        }
	    // Uses the resource default index only, ignoring the remembered last distance that
	    // defaultDistance prefers.
	    return distances[defaultDistanceIndex];
	}

	public float getAppMaxDistance() {
        if (distances == null) {
            configureDistances();           
        }
        // The last resource entry is taken as the maximum; an empty resource array would throw
        // here.
        return distances[distances.length - 1];
    }
	
	public ArrayList<Cuisine> getCuisines() {
		return cuisines;
	}
	public void setSelectedCuisineIds(String[] value) {
		// Arrays.equals treats two nulls as equal and compares element by element, so an equal new
		// array keeps the old reference and flags nothing.
		if(!Arrays.equals(value, selectedCuisineIds)) {
		    valuesChanged = true;
	        this.selectedCuisineIds = value;
		}
	}
	public String[] getSelectedCuisineIds() {
		return selectedCuisineIds;
	}
	
	List<Neighborhood> neighborhoods;
	public List<Neighborhood> getNeighborhoods() {
		return neighborhoods;
	}
	public void setSelectedNeighborhoodIds(int[] value) {
	    if(!Arrays.equals(value, selectedNeighborhoodIds)) {
	        valuesChanged = true;
	        this.selectedNeighborhoodIds = value;
	    }
	}
	public int[] getSelectedNeighborhoodIds() {
		return selectedNeighborhoodIds;
	}
	
	List<DinersChoice> dinersChoice;
	public List<DinersChoice> getDinersChoice() {
		return dinersChoice;
	}
    public String getSelectedDinersChoice() {
        return selectedDinersChoice;
    }
    
    /**
     * Unlike the array setters, the value is always stored, even when unchanged.
     */
    public void setSelectedDinersChoice(String value) {
        if(value == null) {
            if(selectedDinersChoice != null) {
                valuesChanged = true;
            }
        } else {
            if (!value.equals(selectedDinersChoice)) {
                valuesChanged = true;
            }
        }
        // Runs after both checks, so null clears the selection whether or not anything changed.
        selectedDinersChoice = value;
    }
	
    public void setSelectedPriceBandIds(int[] value) {
        if(!Arrays.equals(value, selectedPriceBandIds)) {
            valuesChanged = true;
            this.selectedPriceBandIds = value;
        }
    }
    
    /**
     * @return the selectedOfferTypeIds
     */
    public int[] getSelectedOfferTypeIds() {
        return selectedOfferTypeIds;
    }

    /**
     * @param selectedOfferTypeIds the selectedOfferTypeIds to set
     */
    public void setSelectedOfferTypeIds(int[] selectedOfferTypeIds) {
        if(!Arrays.equals(this.selectedOfferTypeIds, selectedOfferTypeIds)) {
            valuesChanged = true;
            this.selectedOfferTypeIds = selectedOfferTypeIds;
        }
        
    }

	List<Offer> offers;
	public List<Offer> getOffers() {
		return offers;
	}
	
	public boolean hasOffers(){
	    return (offers != null && offers.size() > 0);
	}
	
	public int[] getSelectedPriceBandIds() {
		return selectedPriceBandIds;
	}
	
	public void setOnlyPop(boolean yesNo) {
	    if(onlyPop != yesNo) {
	        valuesChanged = true;
	        onlyPop = yesNo;
	    }
	}
	public boolean getOnlyPop() {
		return onlyPop;
	}
	public boolean hasPop(){
		return have1000pt;
	}
	
	public void setOnlyOffers(boolean yesNo) {
	    if(onlyOffers != yesNo) {
            valuesChanged = true;
            onlyOffers = yesNo;
        }
	}
	public boolean getOnlyOffers() {
		return onlyOffers;
	}

	private SearchRequest.SortType sort = defaultSortType;
	private float selectedDistance = Float.NaN;
	private String[] selectedCuisineIds;
	private int[] selectedNeighborhoodIds;
	private String selectedDinersChoice;
	private int[] selectedPriceBandIds;
	private int[] selectedOfferIds;
	private int[] selectedOfferTypeIds;
	/**
	 * Read once when the instance is built, or taken from the Parcel on restore.
	 */
	private boolean have1000pt = DomainHelper.is1000PtsEnabled();
	private boolean onlyPop = false;
    private boolean onlyOffers = false;
	
	/**
	 * A null list means nothing selected and gives false.
	 */
	public static boolean contains(int[] list, int value) {
		if (list == null)
			return false;
		
		for (int i : list)
			if (i == value)
				return true;
		return false;
		
	}
	public static boolean contains(String[] list, String value) {
        if (list == null)
            return false;
        
        for (String i : list)
            if (i != null && i.equals(value))
                return true;
        return false;
        
    }
	
	/**
	 * Fills the static cache from the distance_filters resource; unreadable entries become 0.0f.
	 * An out-of-range default index leaves defaultDistanceIndex unchanged.
	 */
	private static void configureDistances() {
		TypedArray tDistances = ResourceHelper.getTypedArray(R.array.distance_filters);
		int index = ResourceHelper.getInteger(R.integer.distance_filter_default_index);
		int len = tDistances.length();
		distances = new float[len];
		for(int i = 0; i < len; i++) {
			distances[i] = tDistances.getFloat(i, 0.0f);
		}
		if(index >= 0 && index < len) {
			defaultDistanceIndex = index;
		}
		// The TypedArray is released here and must not be used afterwards.
		tDistances.recycle();
	}
	
	public static float defaultDistance() {
        if (distances == null) {
            configureDistances();           
        }
        float ldf = RecentsHelper.getLastDistanceFilter();
        // Example: a remembered distance of 10.0 returns 10.0; if none is remembered (NaN) the
        // resource default entry is returned.
        return Float.isNaN(ldf) ? distances[defaultDistanceIndex] : ldf;
    }
	
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int changedValue = valuesChanged ? 1 : 0;
        dest.writeTypedList(cuisines);
        dest.writeTypedList(neighborhoods);
        dest.writeTypedList(dinersChoice);
        dest.writeTypedList(offers);
        dest.writeFloatArray(distances);
        dest.writeByte((byte)(have1000pt ? 1 : 0));
        // sort is written by name, so it must not be null here.
        dest.writeString(sort.name());
        dest.writeFloat(selectedDistance);
        dest.writeStringArray(selectedCuisineIds);
        dest.writeIntArray(selectedNeighborhoodIds);
        dest.writeString(selectedDinersChoice);
        dest.writeIntArray(selectedPriceBandIds);
        dest.writeIntArray(selectedOfferIds);
        dest.writeByte((byte)(onlyPop ? 1 : 0));
        dest.writeByte((byte)(onlyOffers ? 1 : 0));
        dest.writeByte((byte)(changedValue));
        dest.writeIntArray(selectedOfferTypeIds);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
}
