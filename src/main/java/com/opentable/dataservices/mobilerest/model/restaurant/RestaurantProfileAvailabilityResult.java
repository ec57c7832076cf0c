/*
 * Holds the availability part of a restaurant profile response: the requested date and time, a
 * suggested nearby time, a slot set, a list of alternative slot sets and IDs of similar
 * restaurants. It is Parcelable so it can travel inside RestaurantProfile. The Parcel constructor
 * reads dateTime, suggestedDateTime, availability and suggestedAvailability in the same order
 * writeToParcel writes them. The dates go through Java serialization, and the slot data goes
 * through AvailabilitySlots' own Parcelable support.
 */
package com.opentable.dataservices.mobilerest.model.restaurant;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Encapsulates availability result for restaurant profile api call
 */
public class RestaurantProfileAvailabilityResult implements Parcelable {

    private Date dateTime;                                                                          // The requested date & time.
    private Date suggestedDateTime;                                                                 // The suggested date & time, in case there is no availability at the requested date & time, though availability exists at a nearby time.
    /**
     * Slot data written with writeParcelable, so a null value round-trips as null.
     */
    private AvailabilitySlots availability;
    private List<AvailabilitySlots> suggestedAvailability = new ArrayList<AvailabilitySlots>();     // A list of available times at the same restaurant
    private List<String> similarRids;                                                               // A list of ID's of other restaurants near this one.

    /**
     * Reads fields in the same order writeToParcel writes them; changing the order on one side
     * only would corrupt every later value.
     */
    public RestaurantProfileAvailabilityResult(Parcel source) {
        // Date is Serializable, so readSerializable restores it, and a null written by
        // writeSerializable reads back as null.
        dateTime = (Date) source.readSerializable();
        suggestedDateTime = (Date) source.readSerializable();
        availability = source.readParcelable(getClass().getClassLoader());
        // Fills the list created at the field's declaration, building each element with
        // AvailabilitySlots.CREATOR.
        source.readTypedList(suggestedAvailability, AvailabilitySlots.CREATOR);
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public Date getSuggestedDateTime() {
        return suggestedDateTime;
    }

    public void setSuggestedDateTime(Date suggestedDateTime) {
        this.suggestedDateTime = suggestedDateTime;
    }

    public List<String> getSimilarRids() {
        return similarRids;
    }

    public void setSimilarRids(List<String> similarRids) {
        this.similarRids = similarRids;
    }

    public List<AvailabilitySlots> getSuggestedAvailability() {
        return suggestedAvailability;
    }

    /**
     * Replaces the whole list reference, so a caller still holding the old list will not see later
     * changes made here.
     */
    public void setSuggestedAvailability(List<AvailabilitySlots> nextAvailability) {
        this.suggestedAvailability = nextAvailability;
    }

    public AvailabilitySlots getAvailability() {
        return availability;
    }

    /**
     * Includes only dateTime; the other fields are left out of the text.
     */
    @Override
    public String toString() {
        return "[AvailabilityResult: {" +
                "dateTime: [" + getDateTime() + "]" +
                "}]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Mirrors the constructor's read order: two dates, then the slot object, then the typed list.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(dateTime);
        dest.writeSerializable(suggestedDateTime);
        dest.writeParcelable(availability, flags);
        dest.writeTypedList(suggestedAvailability);
    }

    /**
     * Static CREATOR that Android looks up to rebuild instances; it delegates to the Parcel
     * constructor.
     */
    public static Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public RestaurantProfileAvailabilityResult createFromParcel(Parcel source) {
            return new RestaurantProfileAvailabilityResult(source);
        }

        @Override
        public RestaurantProfileAvailabilityResult[] newArray(int size) {
            return new RestaurantProfileAvailabilityResult[size];
        }
    };
}
