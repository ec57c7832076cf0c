package com.opentable.models;

import android.os.Parcel;

/**
 * A location the user chose (a place from the search box, or the map's centre), with the provider
 * that gave it.
 */
public class ManualLocation extends ParcelableBaseLocation {
    private String provider;

    public ManualLocation() {
        locationType = LocationType.MANUAL;
    }

    public ManualLocation(double latitude, double longitude, String description) {
        super(latitude, longitude, description, LocationType.MANUAL);
        this.name = description;
    }

    protected ManualLocation(Parcel in) {
        super(in);
        provider = in.readString();
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(provider);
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
