/*
 * Gson fills it from a push message's props, and it then travels as a Parcelable extra on an
 * intent. The parcel holds the restaurant id, the confirmation number and the reservation id, in
 * that order.
 */
package com.opentable.fcm;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * Container properties for a push notification or activity that opens a reservation's details.
 */
public class ReservationDeepLinkProperties implements Parcelable {

    private int rid;
    private String confNumber;
    private String resoId;

    /**
     * Reads the fields in the same order writeToParcel writes them. Changing the order on one side
     * means changing it on the other.
     */
    public ReservationDeepLinkProperties(Parcel in) {
        rid = in.readInt();
        confNumber = in.readString();
        resoId = in.readString();
    }

    /**
     * Gson fills the fields by their names from the JSON, including when this constructor is used.
     */
    public ReservationDeepLinkProperties() {
    }

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public String getConfNumber() {
        return confNumber;
    }

    public void setConfNumber(String confNumber) {
        this.confNumber = confNumber;
    }

    public String getResoId() {
        return resoId;
    }

    public void setResoId(String resoId) {
        this.resoId = resoId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rid);
        dest.writeString(confNumber);
        dest.writeString(resoId);
    }

    /**
     * Android uses this creator to rebuild the object from a parcel, and to make arrays of it.
     */
    public static final Parcelable.Creator<ReservationDeepLinkProperties> CREATOR = new Parcelable.Creator<ReservationDeepLinkProperties>() {
        @Override
        public ReservationDeepLinkProperties createFromParcel(Parcel in) {
            return new ReservationDeepLinkProperties(in);
        }

        @Override
        public ReservationDeepLinkProperties[] newArray(int size) {
            return new ReservationDeepLinkProperties[size];
        }
    };

    /** Builds the properties from a push message's JSON extra. */
    public static ReservationDeepLinkProperties parse(String propExtra) {
        // Makes a new Gson on each call. A null or empty string yields null.
        return new Gson().fromJson(propExtra, ReservationDeepLinkProperties.class);
    }
}
