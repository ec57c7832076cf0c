package com.opentable.dataservices.mobilerest.model.reservation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Who sent the diner to the restaurant: the referral id, and the restaurant's own reference (a
 * restaurant that only takes referred bookings is bookable only with one) with its page.
 */
public class Attribution implements Parcelable {

    private String refId;
    private String restRefId;
    private String restRefUrl;

    public Attribution(String refId, String restRefId, String restRefUrl) {
        this.refId = refId;
        this.restRefId = restRefId;
        this.restRefUrl = restRefUrl;
    }

    protected Attribution(Parcel in) {
        refId = in.readString();
        restRefId = in.readString();
        restRefUrl = in.readString();
    }

    public String getRefId() {
        return refId;
    }

    public String getRestRefId() {
        return restRefId;
    }

    public String getRestRefUrl() {
        return restRefUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(refId);
        dest.writeString(restRefId);
        dest.writeString(restRefUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Attribution> CREATOR = new Creator<Attribution>() {
        @Override
        public Attribution createFromParcel(Parcel in) {
            return new Attribution(in);
        }

        @Override
        public Attribution[] newArray(int size) {
            return new Attribution[size];
        }
    };
}
