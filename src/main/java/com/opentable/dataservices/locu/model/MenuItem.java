/*
 * Holds one menu subsection entry and lets it be written to a Parcel and rebuilt from one.
 * writeToParcel and the private Parcel constructor, reached through CREATOR, must handle the
 * fields in the same order (name, description, price, text, option groups, flag), or values land
 * in the wrong fields.
 */
package com.opentable.dataservices.locu.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * An entry of a menu subsection: a dish with its price, description and option groups, or a line of
 * text that the section shows as it is.
 */
public class MenuItem implements Parcelable {

    public String name;
    public String description;
    public String price;
    public String text;
    public List<OptionGroup> optionGroups;
    private boolean isSectionText;

    public boolean isSectionText() {
        return isSectionText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MenuItem> CREATOR = new Parcelable.Creator<MenuItem>() {
        public MenuItem createFromParcel(Parcel in) {
            return new MenuItem(in);
        }

        public MenuItem[] newArray(int size) {
            return new MenuItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(price);
        dest.writeString(text);
        dest.writeTypedList(optionGroups);
        // The flag travels as an int, 1 for true and 0 for false; reading treats any value other
        // than 1 as false.
        dest.writeInt(isSectionText ? 1 : 0);
    }

    private MenuItem(Parcel in) {
        name = in.readString();
        description = in.readString();
        price = in.readString();
        text = in.readString();
        // A fresh list is made before reading, so optionGroups is never null on an item rebuilt
        // from a Parcel.
        optionGroups = new ArrayList<>();
        in.readTypedList(optionGroups, OptionGroup.CREATOR);
        isSectionText = in.readInt() == 1;
    }
}
