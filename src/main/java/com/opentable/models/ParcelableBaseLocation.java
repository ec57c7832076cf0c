package com.opentable.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A search location that travels between screens: a point, the text shown for it and its type.
 */
public class ParcelableBaseLocation implements Parcelable {
    protected double latitude;
    protected double longitude;
    protected String name;
    protected String description;
    protected LocationType locationType = LocationType.UNKNOWN;

    public ParcelableBaseLocation() {
    }

    public ParcelableBaseLocation(double latitude, double longitude, String description, LocationType locationType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.description = description;
        this.locationType = locationType;
    }

    protected ParcelableBaseLocation(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        name = in.readString();
        description = in.readString();
        locationType = LocationType.values()[in.readInt()];
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public LocationType getLocationType() {
        return locationType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeInt(locationType.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ParcelableBaseLocation that = (ParcelableBaseLocation) o;
        return Double.compare(that.latitude, latitude) == 0 && Double.compare(that.longitude, longitude) == 0
                && Objects.equals(description, that.description) && locationType == that.locationType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(latitude, longitude, description, locationType);
    }

    public static final Creator<ParcelableBaseLocation> CREATOR = new Creator<ParcelableBaseLocation>() {
        @Override
        public ParcelableBaseLocation createFromParcel(Parcel in) {
            return new ParcelableBaseLocation(in);
        }

        @Override
        public ParcelableBaseLocation[] newArray(int size) {
            return new ParcelableBaseLocation[size];
        }
    };
}
