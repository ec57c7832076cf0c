/*
 * Adds to the shared review statistics the source of the profile's rating, and carries that source
 * through a Parcel after the statistics the parent class writes.
 */
package com.opentable.dataservices.mobilerest.model.restaurant;

import android.os.Parcel;
import android.os.Parcelable;

import com.opentable.dataservices.mobilerest.model.ReviewStatistics;

/**
 * A restaurant's review statistics on its profile, with where its rating comes from: the diners'
 * own reviews or a third party's rating.
 */
public class Reviews extends ReviewStatistics {
    public enum RatingSource { DINERS, THIRD_PARTY }

    private RatingSource ratingBasedOn;

    public Reviews() {
    }

    protected Reviews(Parcel in) {
        super(in);
        // The parent's fields come first in the Parcel, so the source is read after super(in). A
        // value of -1 stands for no source and any other value is an ordinal, so reordering
        // RatingSource changes what parcels already written mean.
        int source = in.readInt();
        ratingBasedOn = source < 0 ? null : RatingSource.values()[source];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(ratingBasedOn == null ? -1 : ratingBasedOn.ordinal());
    }

    public static final Parcelable.Creator<Reviews> CREATOR = new Parcelable.Creator<Reviews>() {
        public Reviews createFromParcel(Parcel in) {
            return new Reviews(in);
        }

        public Reviews[] newArray(int size) {
            return new Reviews[size];
        }
    };

    public int getCount() {
        return getReviewCount();
    }

    public RatingSource getRatingBasedOn() {
        return ratingBasedOn;
    }
}
