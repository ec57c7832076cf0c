/*
 * Holds one restaurant suggestion (id, name, several location names and a distance) and lets it
 * pass between Android components through a Parcel. The private parcel constructor, reached only
 * through CREATOR, reads the eight fields in the exact order writeToParcel writes them.
 */
package com.opentable.dataservices.mobilerest.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RestaurantAutocomplete implements Parcelable {

	String id;
	String name;
	String metroName;
	String regionName;
	String neighborhoodName;
	String cityName;
	String locationName;
	double distance;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLocationName() {
		return locationName;
	}

	public String getCityName() {
		return cityName;
	}

	public double getDistance() {
		return distance;
	}

	public String getNeighborhoodName()
	{
		return neighborhoodName;
	}

	private RestaurantAutocomplete(Parcel in){
		this.id = in.readString();
		this.name = in.readString();
		this.metroName = in.readString();
		this.regionName = in.readString();
		this.neighborhoodName = in.readString();
		this.cityName = in.readString();
		this.locationName = in.readString();
		this.distance = in.readDouble();
	}

	/**
	 * Two suggestions are equal when their ids match, whatever their other fields hold; an object
	 * of any other type, including null, is unequal.
	 */
	@Override
	public boolean equals(Object other) {
		if(other instanceof RestaurantAutocomplete) {
			return id.equals(((RestaurantAutocomplete)other).getId());
		} else {
			return false;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * The order here must stay in step with the parcel constructor; a new field must be added at
	 * the same position in both, or every later value shifts.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeString(this.metroName);
		dest.writeString(this.regionName);
		dest.writeString(this.neighborhoodName);
		dest.writeString(this.cityName);
		dest.writeString(this.locationName);
		dest.writeDouble(this.distance);
	}

	 public static final Parcelable.Creator<RestaurantAutocomplete> CREATOR 
	     = new Parcelable.Creator<RestaurantAutocomplete>() {
	     public RestaurantAutocomplete createFromParcel(Parcel in) {
	         return new RestaurantAutocomplete(in);
	     }
	
	     public RestaurantAutocomplete[] newArray(int size) {
	         return new RestaurantAutocomplete[size];
	     }
	 };
}
