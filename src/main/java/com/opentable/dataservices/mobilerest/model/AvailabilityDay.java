/*
 * Holds one day's availability, an offset in days plus the availability of each restaurant for
 * that day, and writes it to and rebuilds it from a Parcel.
 */
package com.opentable.dataservices.mobilerest.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AvailabilityDay implements Parcelable {
	
	private int daysOffset;
	
	private ArrayList<ExpandedRestaurantAvailability> restaurantsAvailability;
	
	public AvailabilityDay(){
		
	}
	
	/**
	 * Reads in the same order writeToParcel writes: the offset, then the typed list; changing one
	 * order without the other corrupts the restored object.
	 */
	public AvailabilityDay(Parcel parcel){
		this.daysOffset = parcel.readInt();
		// The list is created before reading, so a null list that was written comes back as an
		// empty list rather than null.
		restaurantsAvailability = new ArrayList<ExpandedRestaurantAvailability>();
		parcel.readTypedList(restaurantsAvailability, ExpandedRestaurantAvailability.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(daysOffset);
		dest.writeTypedList(restaurantsAvailability);
	}

	public static final Parcelable.Creator<AvailabilityDay> CREATOR = new Parcelable.Creator<AvailabilityDay>() {
		public AvailabilityDay createFromParcel(Parcel parcel) {
			return new AvailabilityDay(parcel);
		}

		public AvailabilityDay[] newArray(int size) {
			return new AvailabilityDay[size];
		}
	};

	public int getDaysOffset() {
		return daysOffset;
	}

	public void setDaysOffset(int daysOffset) {
		this.daysOffset = daysOffset;
	}

	public ArrayList<ExpandedRestaurantAvailability> getRestaurantsAvailability() {
		return restaurantsAvailability;
	}

	public void setRestaurantsAvailability(
			ArrayList<ExpandedRestaurantAvailability> restaurantsAvailability) {
		this.restaurantsAvailability = restaurantsAvailability;
	}
}
