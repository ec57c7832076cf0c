/*
 * Holds a named menu subsection and its list of MenuItem entries, and moves it through an Android
 * Parcel. The write and read order is name first, then contents, and the two must stay in step.
 */
package com.opentable.dataservices.locu.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Subsection implements Parcelable {
	public String subsectionName;
	public List<MenuItem> contents;

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Subsection> CREATOR = new Parcelable.Creator<Subsection>() {
        public Subsection createFromParcel(Parcel in) {
            return new Subsection(in);
        }

        public Subsection[] newArray(int size) {
            return new Subsection[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(subsectionName);
        // Must stay after the name, matching the read order.
        dest.writeTypedList(contents);
    }

    private Subsection(Parcel in) {
        subsectionName = in.readString();
        // The list always ends up non-null after unparceling, even when it had no items.
        contents = new ArrayList<>();
        in.readTypedList(contents, MenuItem.CREATOR);
    }
}
