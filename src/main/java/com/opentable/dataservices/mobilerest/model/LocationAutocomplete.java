/*
 * Holds a suggested place's id, name and centre coordinates and passes them between components as
 * a Parcelable. Its only constructor is private and reads a parcel, so outside this class
 * instances are rebuilt through CREATOR. The fields have no access modifier, so code in the same
 * package can set them directly.
 */
package com.opentable.dataservices.mobilerest.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place that matches an autocomplete term (a neighborhood or a metro), with its centre.
 */
public class LocationAutocomplete implements Parcelable {

	String id;
	String name;
	double latitude;
	double longitude;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Reads the two strings and then the two doubles in the order writeToParcel writes them;
	 * reading latitude and longitude the other way round would swap the coordinates.
	 */
	private LocationAutocomplete(Parcel in) {
		this.id = in.readString();
		this.name = in.readString();
		this.latitude = in.readDouble();
		this.longitude = in.readDouble();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}

	public static final Parcelable.Creator<LocationAutocomplete> CREATOR = new Parcelable.Creator<LocationAutocomplete>() {
		public LocationAutocomplete createFromParcel(Parcel in) {
			return new LocationAutocomplete(in);
		}

		public LocationAutocomplete[] newArray(int size) {
			return new LocationAutocomplete[size];
		}
	};
}
