/*
 * Holds a restaurant's review count and overall rating for reading through getters, and parcels
 * them as an int followed by a double. The Parcel constructor, reached through CREATOR, must read
 * them back in that same order.
 */
package com.opentable.dataservices.mobilerest.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How many reviews a restaurant has and their overall rating.
 */
public class ReviewStatistics implements Parcelable {

	private int reviewCount;
	private double overallRating;

	public ReviewStatistics() {
	}

	/**
	 * Order must mirror writeToParcel; reading the double before the int would misread both
	 * values.
	 */
	protected ReviewStatistics(Parcel in) {
		reviewCount = in.readInt();
		overallRating = in.readDouble();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(reviewCount);
		dest.writeDouble(overallRating);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ReviewStatistics> CREATOR = new Parcelable.Creator<ReviewStatistics>() {
		public ReviewStatistics createFromParcel(Parcel in) {
			return new ReviewStatistics(in);
		}

		public ReviewStatistics[] newArray(int size) {
			return new ReviewStatistics[size];
		}
	};

	public int getReviewCount() {
		return reviewCount;
	}

	public double getOverallRating() {
		return overallRating;
	}
}
