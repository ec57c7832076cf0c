/*
 * Holds the reviews fetched so far for a restaurant, plus the server's total count, and addReviews
 * appends later pages to them. getReviews creates the list when the field is null, so it never
 * returns null, and writeToParcel goes through getReviews as well.
 */
package com.opentable.dataservices.mobilerest.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a restaurant's reviews, as the server answers it; later pages are added to the first.
 */
public class ReviewsResult implements Parcelable {

    private ArrayList<Review> reviews = new ArrayList<>();
    private int totalCount;

    public ReviewsResult() {
    }

    protected ReviewsResult(Parcel in) {
        // createTypedArrayList gives null for a list that was written as null; getReviews replaces
        // that null with an empty list.
        reviews = in.createTypedArrayList(Review.CREATOR);
        totalCount = in.readInt();
    }

    @NonNull
    public ArrayList<Review> getReviews() {
        if (reviews == null) {
            reviews = new ArrayList<>();
        }
        return reviews;
    }

    public void addReviews(List<Review> more) {
        // Appends to the same list in place, so callers already holding the list from getReviews
        // see the new reviews. A null argument throws.
        getReviews().addAll(more);
    }

    /** How many reviews match in all (every page). */
    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(getReviews());
        dest.writeInt(totalCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReviewsResult> CREATOR = new Creator<ReviewsResult>() {
        @Override
        public ReviewsResult createFromParcel(Parcel in) {
            return new ReviewsResult(in);
        }

        @Override
        public ReviewsResult[] newArray(int size) {
            return new ReviewsResult[size];
        }
    };
}
