package com.opentable.models;

import android.os.Parcel;

/**
 * A location the user chose: a place from the search box, or the map's centre (its provider says
 * which).
 */
public class ManualLocation extends ParcelableBaseLocation {

    public ManualLocation() {
        locationType = LocationType.MANUAL;
    }

    public ManualLocation(double latitude, double longitude, String description) {
        super(latitude, longitude, description, LocationType.MANUAL);
        this.name = description;
    }

    protected ManualLocation(Parcel in) {
        super(in);
    }

    public static final Creator<ManualLocation> CREATOR = new Creator<ManualLocation>() {
        @Override
        public ManualLocation createFromParcel(Parcel in) {
            return new ManualLocation(in);
        }

        @Override
        public ManualLocation[] newArray(int size) {
            return new ManualLocation[size];
        }
    };
}
