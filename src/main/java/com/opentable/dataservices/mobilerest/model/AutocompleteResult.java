package com.opentable.dataservices.mobilerest.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AutocompleteResult implements Parcelable{
	
	private ArrayList<RestaurantAutocomplete> restaurants;
	
	private ArrayList<LocationAutocomplete> locations;
	
	private String term;
	
	/**
	 * Get the restaurant at the specified location
	 * @see #getRestaurantsSize()
	 * @param location the 0-based index to retrieve from
	 * @return the Restaurant at the specified location
	 */
	public RestaurantAutocomplete getRestaurant(int location){
		return (restaurants != null && location >= 0 && location < restaurants.size() ? restaurants.get(location) : null);
	}
	
	/**
	 * Get the location at the specified location
	 * @see #getLocationsSize()
	 * @param location the 0-based index to retrieve from
	 * @return the Location at the specified location
	 */
	public LocationAutocomplete getLocation(int location){
		return (locations != null && location >= 0 && location < locations.size() ? locations.get(location) : null);
	}
	
	/**
	 * Get the number of restaurants returned by autcomplete
	 * @return the number of restaurants available to show in the list
	 */
	public int getRestaurantsSize(){
		return (restaurants!=null ? restaurants.size() : 0);
	}
	
	/**
	 * Get the number of locations returned by autcomplete
	 * @return the number of locations available to show in the list
	 */
	public int getLocationsSize(){
		return (locations!=null ? locations.size() : 0);
	}
	
	/**
	 * The term used for the auto complete search
	 * @return the term used in the search
	 */
	public String getTerm(){
		return term;
	}

	/**
	 * Fields are read in the same order writeToParcel writes them: term, restaurants, then
	 * locations.
	 */
	private AutocompleteResult(Parcel in) {
		this.term = in.readString();
		// After unparcelling the lists are never null, even if they were null when written.
		this.restaurants = new ArrayList<RestaurantAutocomplete>();
		in.readTypedList(restaurants, RestaurantAutocomplete.CREATOR);
		
		this.locations = new ArrayList<LocationAutocomplete>();
		in.readTypedList(locations,LocationAutocomplete.CREATOR);
	}

	public static final Parcelable.Creator<AutocompleteResult> CREATOR = new Parcelable.Creator<AutocompleteResult>() {
		public AutocompleteResult createFromParcel(Parcel in) {
			return new AutocompleteResult(in);
		}

		public AutocompleteResult[] newArray(int size) {
			return new AutocompleteResult[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(term);
		out.writeTypedList(restaurants);
		out.writeTypedList(locations);
	}
	
	/**
	 * Equality compares only restaurants and locations; term is ignored. No hashCode is defined
	 * alongside it.
	 */
	public boolean equals(Object other){
		boolean retVal = false;
		if(other instanceof AutocompleteResult){
			AutocompleteResult eq = (AutocompleteResult)other;
			// Different
			retVal = !((this.restaurants!=null && eq.restaurants==null)
				|| (this.restaurants==null && eq.restaurants!=null)
				|| (this.restaurants!=null && eq.restaurants!=null && !this.restaurants.equals(eq.restaurants))
				|| (this.locations!=null && eq.locations==null)
				|| (this.locations==null && eq.locations!=null)
				|| (this.locations!=null && eq.locations!=null && !this.locations.equals(eq.locations)));
		}
		return retVal;
	}
}
