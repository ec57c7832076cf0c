/*
 * Holds a restaurant's price band as three fields and lets Android components pass it to each
 * other as a Parcelable. writeToParcel writes the id, band and name in that order, and the Parcel
 * constructor, reached through CREATOR, reads them back in the same order.
 */
package com.opentable.dataservices.mobilerest.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A restaurant's price band: its id, the band value ("1" to "4") and its display name.
 */
public class PriceBand implements Parcelable {

	private int id;
	private String band;
	private String name;

	public PriceBand() {
	}

	/**
	 * Must read in exactly the order writeToParcel writes; reordering either side swaps band and
	 * name without any error.
	 */
	protected PriceBand(Parcel in) {
		id = in.readInt();
		band = in.readString();
		name = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(band);
		dest.writeString(name);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<PriceBand> CREATOR = new Parcelable.Creator<PriceBand>() {
		public PriceBand createFromParcel(Parcel in) {
			return new PriceBand(in);
		}

		public PriceBand[] newArray(int size) {
			return new PriceBand[size];
		}
	};

	public int getId() {
		return id;
	}

	public String getBand() {
		return band;
	}

	public String getName() {
		return name;
	}
}
