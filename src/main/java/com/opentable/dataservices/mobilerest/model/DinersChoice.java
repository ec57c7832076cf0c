/*
 * Carries an award category's id and name and moves them between Android components as a
 * Parcelable. The parcel constructor reads the two strings in the order writeToParcel writes them,
 * and changing either order would swap the id and the name.
 */
package com.opentable.dataservices.mobilerest.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A diners' choice award category; searches are refined by its name.
 */
public class DinersChoice implements HasStringIdNamePair, Parcelable {

	private String id;
	private String name;

	public DinersChoice() {
	}

	protected DinersChoice(Parcel in) {
		id = in.readString();
		name = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android looks up this field by its name to rebuild instances from a parcel.
	 */
	public static final Parcelable.Creator<DinersChoice> CREATOR = new Parcelable.Creator<DinersChoice>() {
		public DinersChoice createFromParcel(Parcel in) {
			return new DinersChoice(in);
		}

		public DinersChoice[] newArray(int size) {
			return new DinersChoice[size];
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
}
