/*
 * A restaurant id and a confirmation number, set through the setters and carried between
 * components as a parcel.
 */
package com.opentable.fcm;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Container properties for a push notification or activity that opens a takeout order.
 */
public class TakeoutOrderProperties implements Parcelable {

    private int rid;
    private String confNumber;

    /**
     * Reads the restaurant id and then the confirmation number, in the order writeToParcel writes
     * them.
     */
    public TakeoutOrderProperties(Parcel in) {
        rid = in.readInt();
        confNumber = in.readString();
    }

    public TakeoutOrderProperties() {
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the order the Parcel constructor reads.
        dest.writeInt(rid);
        dest.writeString(confNumber);
    }

    /**
     * Android uses this creator to rebuild the object from a parcel, and to make arrays of it.
     */
    public static final Parcelable.Creator<TakeoutOrderProperties> CREATOR = new Parcelable.Creator<TakeoutOrderProperties>() {
        @Override
        public TakeoutOrderProperties createFromParcel(Parcel in) {
            return new TakeoutOrderProperties(in);
        }

        @Override
        public TakeoutOrderProperties[] newArray(int size) {
            return new TakeoutOrderProperties[size];
        }
    };
}
