/*
 * A search location that crosses screens in a Parcel: an android Location with a fixed provider,
 * plus a name, a description and a LocationType. writeToParcel writes Location's own fields first
 * and then the three extras, and the Parcel constructor reads them back in that order. equals and
 * hashCode compare only latitude, longitude, description and type. Subclasses such as
 * ManualLocation reuse the Parcel constructor and set name themselves.
 */
package com.opentable.models;

import android.location.Location;
import android.os.Parcel;

import java.util.Objects;

/**
 * A search location that travels between screens: a point (an android Location), the text shown
 * for it and its type.
 */
public class ParcelableBaseLocation extends Location {
    /**
     * Provider given to every instance created here.
     */
    private static final String PROVIDER = "opentable";

    /**
     * None of these constructors set it; it stays null unless a subclass or a parcel supplies it.
     */
    protected String name;
    protected String description;
    protected LocationType locationType = LocationType.UNKNOWN;

    public ParcelableBaseLocation() {
        super(PROVIDER);
    }

    public ParcelableBaseLocation(double latitude, double longitude, String description) {
        this(latitude, longitude, description, LocationType.UNKNOWN);
    }

    public ParcelableBaseLocation(double latitude, double longitude, String description, LocationType locationType) {
        super(PROVIDER);
        setLatitude(latitude);
        setLongitude(longitude);
        this.description = description;
        this.locationType = locationType;
    }

    protected ParcelableBaseLocation(Parcel in) {
        // Location.CREATOR reads the Location part that super.writeToParcel wrote, then the extras
        // follow. Changing either order breaks reading.
        super(Location.CREATOR.createFromParcel(in));
        name = in.readString();
        description = in.readString();
        // The type is stored as its ordinal, so reordering LocationType changes what a stored
        // ordinal reads back as.
        locationType = LocationType.values()[in.readInt()];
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
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeInt(locationType.ordinal());
    }

    /**
     * Two locations are the same place when their point, text and type are.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ParcelableBaseLocation that = (ParcelableBaseLocation) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0. Name,
        // altitude, time and accuracy are ignored, so two places with the same point, text and
        // type are equal.
        return Double.compare(that.getLatitude(), getLatitude()) == 0
                && Double.compare(that.getLongitude(), getLongitude()) == 0
                && Objects.equals(description, that.description) && locationType == that.locationType;
    }

    @Override
    public int hashCode() {
        // Uses the same four values as equals, so equal locations hash the same.
        return Objects.hash(getLatitude(), getLongitude(), description, locationType);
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
