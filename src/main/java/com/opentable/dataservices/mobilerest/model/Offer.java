/*
 * Carries an offer type's int id, name and description. The parcel constructor reads the int and
 * then the two strings in the order writeToParcel writes them, so changing one of the orders would
 * swap the name and the description.
 */
package com.opentable.dataservices.mobilerest.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An offer type (special, experience) that a restaurant runs and that a search can be refined by.
 */
public class Offer implements HasIntIdNamePair, SearchFilter, Parcelable {

	private int id;
	private String name;
	private String description;

	public Offer() {
	}

	protected Offer(Parcel in) {
		id = in.readInt();
		name = in.readString();
		description = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(description);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Offer> CREATOR = new Parcelable.Creator<Offer>() {
		public Offer createFromParcel(Parcel in) {
			return new Offer(in);
		}

		public Offer[] newArray(int size) {
			return new Offer[size];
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

	public String getDescription() {
		return description;
	}

	/**
	 * The int id becomes the filter id as text, so 7 gives "7"; the description takes no part in
	 * filtering or in the name pair.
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
