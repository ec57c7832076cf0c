/*
 * Extends the base search request with optional filters (cuisine ids, neighborhood ids, price
 * bands, offer types, a diner's choice value and a term string) that go along when the request is
 * turned to JSON or passed through a Parcel. The parcel constructor and writeToParcel must handle
 * these fields in the same order, each after the superclass's own fields, so a new field has to go
 * at the same spot in both. The map-region flag is transient: it survives parceling but is left
 * out of Gson output.
 */
package com.opentable.dataservices.mobilerest.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

public class FilteredSearchRequest extends SearchRequest
{
	String[] cuisineIds;
	int[] neighborhoodIds;
	String dinersChoice;
	int[] priceBandIds;
    private transient boolean isMapRegionType;
    int[] offerTypeIds;
	String term;
	
	public FilteredSearchRequest(int covers, 
 final String metroId, final String regionIds, 
 final String latitude, final String longitude, Float distance, 
 final Date dateTime, String sort, final ArrayList<String> restaurantIds)
	{
		super(covers, metroId, regionIds, latitude, longitude, distance, dateTime, sort, restaurantIds);
	}
	
	public void setTerm(String term) {
		this.term = term;
	}

	/**
	 * An empty or null varargs call stores null rather than an empty array, so setCuisineIds()
	 * clears the filter; the same rule holds for the neighborhood, offer type and price band
	 * setters.
	 */
	public void setCuisineIds(String... cuisines) {
		cuisineIds = cuisines == null || cuisines.length == 0 ? null : cuisines;
	}
	
	public void setNeighborhoodIds(int... neighborhoods) {
		neighborhoodIds = neighborhoods == null || neighborhoods.length == 0 ? null : neighborhoods;
	}

	public void setOfferTypeIds(int... offerTypes) {
		offerTypeIds = offerTypes == null || offerTypes.length == 0 ? null : offerTypes;
	}
	
    public void setDinersChoice(String diners) {
        dinersChoice = diners;
    }
    
    public void setPriceBandIds(int... priceBands) {
    	priceBandIds = priceBands == null || priceBands.length == 0 ? null : priceBands;
    }

	
	protected FilteredSearchRequest(Parcel in)
	{
		super(in);
		cuisineIds = in.createStringArray();
		neighborhoodIds = in.createIntArray();
		dinersChoice = in.readString();
		priceBandIds = in.createIntArray();
		// Any positive byte reads as true, which matches the 1 or 0 that writeToParcel writes.
		isMapRegionType = in.readByte() > 0;
		offerTypeIds = in.createIntArray();
		term = in.readString();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeStringArray(cuisineIds);
		dest.writeIntArray(neighborhoodIds);
		dest.writeString(dinersChoice);
		dest.writeIntArray(priceBandIds);
		dest.writeByte((byte) (isMapRegionType ? 1 : 0));
		dest.writeIntArray(offerTypeIds);
		dest.writeString(term);
	}
	
    /**
     * Builds through this class's parcel constructor, so the filter fields written by
     * writeToParcel are read back along with the base fields.
     */
    public static final Parcelable.Creator<FilteredSearchRequest> CREATOR = new Parcelable.Creator<FilteredSearchRequest>(){
        public FilteredSearchRequest createFromParcel(Parcel in) {
            return new FilteredSearchRequest(in);
        }

        public FilteredSearchRequest[] newArray(int size) {
            return new FilteredSearchRequest[size];
        }
    };

    public void setIsMapRegionType(boolean yesNo) {
        isMapRegionType = yesNo;
    }
    
    public boolean isMapRegionType() {
        return isMapRegionType;
    }
}
