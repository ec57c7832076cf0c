/*
 * Describes one page of a restaurant's reviews to fetch. The restaurant is fixed at construction;
 * the page number and sort order can change between fetches; the page size stays at
 * DEFAULT_PAGE_SIZE. It parcels as four ints, with the sort order stored as its enum ordinal, and
 * toString gives a short form of all four.
 */
package com.opentable.dataservices.mobilerest.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One page of a restaurant's reviews to ask for: the page (from 1), its size and the sort order.
 */
public class ReviewsRequest implements Parcelable {

    /**
     * The page size that every request starts with; no setter changes it.
     */
    public static final int DEFAULT_PAGE_SIZE = 20;

    /** The orders the reviews list can be sorted in; the value is what the server is asked for. */
    public enum Option {
        NewestReview("Newest"),
        HighestRating("HighestRating"),
        LowestRating("LowestRating");

        /**
         * The value sent to the server, which for NewestReview differs from the constant's name.
         */
        private final String queryValue;

        Option(String queryValue) {
            this.queryValue = queryValue;
        }

        public String getQueryValue() {
            return queryValue;
        }
    }

    private final int restaurantId;
    /**
     * Pages count from 1, so a new request asks for the first page.
     */
    private int pageNumber = 1;
    private int size = DEFAULT_PAGE_SIZE;
    private Option sortBy = Option.NewestReview;

    public ReviewsRequest(int restaurantId) {
        this.restaurantId = restaurantId;
    }

    protected ReviewsRequest(Parcel in) {
        restaurantId = in.readInt();
        pageNumber = in.readInt();
        size = in.readInt();
        // The sort order travels as its ordinal, so reordering or removing Option constants
        // changes what an already written parcel decodes to. An ordinal out of range throws.
        sortBy = Option.values()[in.readInt()];
    }

    public int getRestaurantId() {
        return restaurantId;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getSize() {
        return size;
    }

    public Option getSortBy() {
        return sortBy;
    }

    public void setSortBy(Option sortBy) {
        this.sortBy = sortBy;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(restaurantId);
        dest.writeInt(pageNumber);
        dest.writeInt(size);
        dest.writeInt(sortBy.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReviewsRequest> CREATOR = new Creator<ReviewsRequest>() {
        @Override
        public ReviewsRequest createFromParcel(Parcel in) {
            return new ReviewsRequest(in);
        }

        @Override
        public ReviewsRequest[] newArray(int size) {
            return new ReviewsRequest[size];
        }
    };

    @Override
    public String toString() {
        return "ReviewsRequest{rid=" + restaurantId + ", page=" + pageNumber + ", size=" + size + ", sortBy=" + sortBy + '}';
    }
}
