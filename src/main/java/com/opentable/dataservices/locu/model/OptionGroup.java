/*
 * Holds one group of menu options, with a type, a text and a list of Option values, and moves it
 * through an Android Parcel. writeToParcel writes the fields in the same order that the private
 * Parcel constructor reads them.
 */
package com.opentable.dataservices.locu.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class OptionGroup implements Parcelable {

	public String type;
	public String text;
	public List<Option> options;

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<OptionGroup> CREATOR = new Parcelable.Creator<OptionGroup>() {
        public OptionGroup createFromParcel(Parcel in) {
            return new OptionGroup(in);
        }

        public OptionGroup[] newArray(int size) {
            return new OptionGroup[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(type);
        dest.writeString(text);
        dest.writeTypedList(options);
    }

    private OptionGroup (Parcel in) {
        type = in.readString();
        text = in.readString();
        // A fresh list is filled from Option.CREATOR; it is empty if no options were written.
        options = new ArrayList<>();
        in.readTypedList(options, Option.CREATOR);
    }
}
