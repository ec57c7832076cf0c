/*
 * Holds one option's name and price and writes them to a Parcel; the private constructor, reached
 * through CREATOR, reads them back.
 */
package com.opentable.dataservices.locu.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One choice of a menu item's option group, with its price when it costs extra.
 */
public class Option implements Parcelable {

    public String name;
    public String price;

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Option> CREATOR = new Parcelable.Creator<Option>() {
        public Option createFromParcel(Parcel in) {
            return new Option(in);
        }

        public Option[] newArray(int size) {
            return new Option[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int i) {
        // Name is written before price, matching the read order in the private constructor; either
        // value may be null.
        dest.writeString(name);
        dest.writeString(price);
    }

    private Option(Parcel in) {
        name = in.readString();
        price = in.readString();
    }
}
