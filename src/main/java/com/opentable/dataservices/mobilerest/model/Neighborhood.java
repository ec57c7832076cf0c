/*
 * Carries a neighborhood's int id and name, parcelled in a fixed order, and offers the same id
 * both as a name pair and, converted to text, as a search filter id.
 */
package com.opentable.dataservices.mobilerest.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A neighborhood of a metro that a search can be refined by.
 */
public class Neighborhood implements HasIntIdNamePair, SearchFilter, Parcelable {

	private int id;
	private String name;

	public Neighborhood() {
	}

	protected Neighborhood(Parcel in) {
		id = in.readInt();
		name = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Neighborhood> CREATOR = new Parcelable.Creator<Neighborhood>() {
		public Neighborhood createFromParcel(Parcel in) {
			return new Neighborhood(in);
		}

		public Neighborhood[] newArray(int size) {
			return new Neighborhood[size];
		}
	};

	@Override
	public int getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * String.valueOf turns id 12 into "12"; a neighborhood whose id is never set keeps id 0 and so
	 * filters as "0".
	 */
	@Override
	public String getFilterId() {
		return String.valueOf(id);
	}

	@Override
	public String getFilterDisplayName() {
		return name;
	}
}
