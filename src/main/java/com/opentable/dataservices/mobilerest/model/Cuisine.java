/*
 * Carries a cuisine's id, name and primary flag and moves them between components as a Parcelable,
 * written and read back field by field in the same order; the same id and name serve both as a
 * name pair and as a search filter.
 */
package com.opentable.dataservices.mobilerest.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A cuisine that a restaurant serves or that a search can be refined by.
 */
public class Cuisine implements HasStringIdNamePair, SearchFilter, Parcelable {

	private String id;
	private String name;
	private boolean primary;

	public Cuisine() {
	}

	protected Cuisine(Parcel in) {
		id = in.readString();
		name = in.readString();
		// The flag travels as a byte, 1 for primary and 0 otherwise, so any other byte reads back
		// as false.
		primary = in.readByte() == 1;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeByte((byte) (primary ? 1 : 0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Cuisine> CREATOR = new Parcelable.Creator<Cuisine>() {
		public Cuisine createFromParcel(Parcel in) {
			return new Cuisine(in);
		}

		public Cuisine[] newArray(int size) {
			return new Cuisine[size];
		}
	};

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	public boolean isPrimary() {
		return primary;
	}

	/**
	 * The string id is used unchanged as the filter id, where the int-id filters have to convert
	 * theirs.
	 */
	@Override
	public String getFilterId() {
		return id;
	}

	@Override
	public String getFilterDisplayName() {
		return name;
	}
}
