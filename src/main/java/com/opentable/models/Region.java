/*
 * A metro's region that can cross screens in a Parcel. The fields are written in the order id,
 * metroId, name, city, and the Parcel constructor reads them in the same order. toString returns
 * only the name, so anything that turns a Region into text, such as an ArrayAdapter, shows just
 * the name.
 */
package com.opentable.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A region of a metro that a search can be made in.
 */
public class Region implements IRegion, Parcelable {

    private int id;
    private int metroId;
    private String name;
    private String city;

    public Region() {
    }

    /**
     * Reads must follow writeToParcel's order exactly.
     */
    protected Region(Parcel in) {
        id = in.readInt();
        metroId = in.readInt();
        name = in.readString();
        city = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(metroId);
        dest.writeString(name);
        dest.writeString(city);
    }

    @Override
    public int describeContents() {
        // No file descriptors in the parcel.
        return 0;
    }

    public static final Parcelable.Creator<Region> CREATOR = new Parcelable.Creator<Region>() {
        public Region createFromParcel(Parcel in) {
            return new Region(in);
        }

        public Region[] newArray(int size) {
            return new Region[size];
        }
    };

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getMetroId() {
        return metroId;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getCity() {
        return city;
    }

    @Override
    public String toString() {
        // Null when the region has no name.
        return name;
    }
}
