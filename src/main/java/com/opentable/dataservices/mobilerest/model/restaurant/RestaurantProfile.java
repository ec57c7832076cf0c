/*
 * Holds a restaurant's profile, including name, price band, address, coordinates, cuisines,
 * offers, reviews, photos, availability and custom messages, and carries it between Android
 * components as a Parcelable. The Parcel constructor and writeToParcel must handle the same fields
 * in the same order with matching read and write calls, because a Parcel has no field names and
 * one mismatch shifts every later read. Apart from plain getters, two methods derive values:
 * getPrimaryFoodType picks a cuisine name, and getPayments joins the payment options into one
 * display string. Only a few fields have setters, so most values are fixed once the object is
 * built.
 */
package com.opentable.dataservices.mobilerest.model.restaurant;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.opentable.dataservices.DataService;
import com.opentable.dataservices.R;
import com.opentable.dataservices.mobilerest.model.Cuisine;
import com.opentable.dataservices.mobilerest.model.Offer;
import com.opentable.dataservices.mobilerest.model.PriceBand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Encapsulates the profile details of a restaurant
 */
public class RestaurantProfile implements Parcelable {

    private String name;
    private PriceBand priceBand;
    private String description;
    private String diningStyle;
    private String executiveChef;
    private String dressCode;
    private String hours;
    /**
     * Created empty at declaration, but the Parcel constructor replaces it with whatever
     * readSerializable returns, which is null if null was written; getPayments checks for that
     * case.
     */
    private ArrayList<String> paymentOptions = new ArrayList<String>();
    private ArrayList<String> additionalDetails = new ArrayList<String>();
    private String parkingDetails;
    private String publicTransit;
    private String restaurantDetailsMessage;
    private String parkingInfo;
    private String crossStreet;
    private String countryCode;
    private int neighborhoodId;
    private int metroId;
    /**
     * Boxed Double rather than double, so a profile without coordinates can hold null instead of a
     * misleading 0.0.
     */
    private Double latitude;
    private Double longitude;
    private int maxPartySize;
    private String line1;
    private String city;
    private String state;
    private String postalCode;
    private String country;
    private int id;
    private String currencyCode;
    private String currencySymbol;
    private boolean showThirdPartyMenu;
    /**
     * Must be non-null before the Parcel constructor runs, because readTypedList fills an existing
     * list rather than returning a new one.
     */
    private ArrayList<Cuisine> cuisines = new ArrayList<Cuisine>();
    private Reviews reviews;
    private ArrayList<Offer> offers = new ArrayList<Offer>();
    private String phoneNumber;
    private String neighborhoodName;
    private boolean showPhoto;
    private ArrayList<Photo> sightings = new ArrayList<Photo>();
    private RestaurantProfileAvailabilityResult availability;
    private boolean paymentEnabled = false;
    private String externalMenu;
    /**
     * Created up front for the same reason as the typed lists: readMap puts entries into the map
     * it is given.
     */
    private Map<String, String> customMessages = new HashMap<String, String>();

    /**
     * Rebuilds a profile from a Parcel written by writeToParcel; every read below mirrors one
     * write there, in the same position and with the matching Parcel method.
     */
    public RestaurantProfile(Parcel source) {
        name = source.readString();
        // Uses this class's loader to find the concrete Parcelable class; a null written by
        // writeParcelable is read back as null.
        priceBand = source.readParcelable(getClass().getClassLoader());
        description = source.readString();
        diningStyle = source.readString();
        executiveChef = source.readString();
        dressCode = source.readString();
        hours = source.readString();
        // Unchecked cast of whatever writeSerializable stored; the value is an ArrayList because
        // the field type is ArrayList.
        paymentOptions = (ArrayList<String>) source.readSerializable();
        additionalDetails = (ArrayList<String>) source.readSerializable();
        parkingDetails = source.readString();
        publicTransit = source.readString();
        restaurantDetailsMessage = source.readString();
        parkingInfo = source.readString();
        crossStreet = source.readString();
        countryCode = source.readString();
        neighborhoodId = source.readInt();
        metroId = source.readInt();
        line1 = source.readString();
        city = source.readString();
        state = source.readString();
        postalCode = source.readString();
        country = source.readString();
        maxPartySize = source.readInt();
        id = source.readInt();
        // Latitude and longitude are written with writeValue, so a null coordinate is read back
        // as null.
        latitude = (Double) source.readValue(getClass().getClassLoader());
        longitude = (Double) source.readValue(getClass().getClassLoader());
        currencyCode = source.readString();
        currencySymbol = source.readString();
        // Booleans travel as a single byte, 1 for true and 0 for false, so any other byte value
        // reads back as false.
        showThirdPartyMenu = source.readByte() == 1;
        // Adds the parcelled Cuisine items into the list created at declaration, using
        // Cuisine.CREATOR to build each one.
        source.readTypedList(cuisines, Cuisine.CREATOR);
        reviews = source.readParcelable(getClass().getClassLoader());
        source.readTypedList(offers, Offer.CREATOR);
        phoneNumber = source.readString();
        neighborhoodName = source.readString();
        showPhoto = source.readByte() == 1;
        source.readTypedList(sightings, Photo.CREATOR);
        availability = source.readParcelable(getClass().getClassLoader());
        paymentEnabled = source.readByte() == 1;
        externalMenu = source.readString();
        // Fills the map created at declaration; the class loader is used for any non-primitive
        // values stored in it.
        source.readMap(customMessages, getClass().getClassLoader());
    }

    public String getName() {
        return name;
    }

    public PriceBand getPriceBand() {
        return priceBand;
    }

    public String getDescription() {
        return description;
    }

    public String getDiningStyle() {
        return diningStyle;
    }

    public String getExecutiveChef() {
        return executiveChef;
    }

    public String getDressCode() {
        return dressCode;
    }

    public String getHours() {
        return hours;
    }

    public ArrayList<String> getPaymentOptions() {
        return paymentOptions;
    }

    public ArrayList<String> getAdditionalDetails() {
        return additionalDetails;
    }

    public String getParkingDetails() {
        return parkingDetails;
    }

    public String getPublicTransit() {
        return publicTransit;
    }

    public String getRestaurantDetailsMessage() {
        return restaurantDetailsMessage;
    }

    public String getParkingInfo() {
        return parkingInfo;
    }

    public String getCrossStreet() {
        return crossStreet;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public int getNeighborhoodId() {
        return neighborhoodId;
    }

    public int getMetroId() {
        return metroId;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public int getMaxPartySize() {
        return maxPartySize;
    }

    public Reviews getReviews() {
        return reviews;
    }

    public int getId() {
        return id;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public String getLine1() {
        return line1;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getCountry() {
        return country;
    }

    public boolean isShowThirdPartyMenu() {
        return showThirdPartyMenu;
    }

    public ArrayList<Cuisine> getCuisines() {
        return cuisines;
    }

    public ArrayList<Offer> getOffers() {
        return offers;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Returns the name of the first cuisine in list order that is marked primary, or an empty
     * string when the list is null, empty, or has no primary entry. For example, with cuisines [A
     * (not primary), B (primary), C (primary)] the loop stops at B and returns B's name.
     */
    public String getPrimaryFoodType() {
        String primaryFoodType = "";

        if (cuisines != null && cuisines.size() > 0) {
            for (Cuisine cuisine : cuisines) {
                if (cuisine.isPrimary()) {
                    primaryFoodType = cuisine.getName();
                    break;
                }
            }
        }

        return primaryFoodType;
    }

    public String getNeighborhoodName() {
        return neighborhoodName;
    }

    /**
     * Joins paymentOptions with the comma_separator string resource, read through the DataService
     * singleton's context, so that singleton must have a context when this is called. With options
     * ["Visa", "Cash"] and a separator of ", ", the result is "Visa, Cash". A null list gives "",
     * and an empty list also gives "" from TextUtils.join.
     */
    public String getPayments() {
        return paymentOptions == null ? "" : TextUtils.join(DataService.getInstance().getContext().getString(R.string.comma_separator), paymentOptions);
    }

    public boolean isShowPhoto() {
        return showPhoto;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShowPhoto(boolean photo) {
        this.showPhoto = photo;
    }

    public void setSightings(ArrayList<Photo> sightings) {
        this.sightings = sightings;
    }

    public ArrayList<Photo> getSightings() {
        return sightings;
    }

    public RestaurantProfileAvailabilityResult getAvailability() {
        return availability;
    }

    public boolean isPaymentEnabled() {
        return paymentEnabled;
    }

    public void setPaymentEnabled(boolean value) {
        paymentEnabled = value;
    }

    public String getExternalMenu() {
        return externalMenu;
    }

    public Map<String, String> getCustomMessages() {
        return customMessages;
    }

    /**
     * Returns 0 because no field holds a file descriptor that would need special flags.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes each field in exactly the order the Parcel constructor reads it. Any field added here
     * needs a matching read at the same position there. The flags are passed on to nested
     * Parcelables.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeParcelable(priceBand, flags);
        dest.writeString(description);
        dest.writeString(diningStyle);
        dest.writeString(executiveChef);
        dest.writeString(dressCode);
        dest.writeString(hours);
        dest.writeSerializable(paymentOptions);
        dest.writeSerializable(additionalDetails);
        dest.writeString(parkingDetails);
        dest.writeString(publicTransit);
        dest.writeString(restaurantDetailsMessage);
        dest.writeString(parkingInfo);
        dest.writeString(crossStreet);
        dest.writeString(countryCode);
        dest.writeInt(neighborhoodId);
        dest.writeInt(metroId);
        dest.writeString(line1);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(postalCode);
        dest.writeString(country);
        dest.writeInt(maxPartySize);
        dest.writeInt(id);
        // Writes the Double fields as values, so a profile with no coordinates keeps them null.
        dest.writeValue(latitude);
        dest.writeValue(longitude);
        dest.writeString(currencyCode);
        dest.writeString(currencySymbol);
        // Stored as a byte because the constructor reads the boolean back with readByte() == 1.
        dest.writeByte((byte) (showThirdPartyMenu ? 1 : 0));
        // writeTypedList writes the list size and then each item, which readTypedList with
        // Cuisine.CREATOR reverses.
        dest.writeTypedList(cuisines);
        dest.writeParcelable(reviews, flags);
        dest.writeTypedList(offers);
        dest.writeString(phoneNumber);
        dest.writeString(neighborhoodName);
        dest.writeByte((byte) (showPhoto ? 1 : 0));
        dest.writeTypedList(sightings);
        dest.writeParcelable(availability, flags);
        dest.writeByte((byte) (paymentEnabled ? 1 : 0));
        dest.writeString(externalMenu);
        // Written last, matching the final readMap in the constructor.
        dest.writeMap(customMessages);
    }

    /**
     * Android finds this static CREATOR field when unparcelling. createFromParcel delegates to the
     * Parcel constructor, and newArray lets the framework build typed arrays of profiles.
     */
    public static Parcelable.Creator<RestaurantProfile> CREATOR = new Parcelable.Creator<RestaurantProfile>() {
        @Override
        public RestaurantProfile createFromParcel(Parcel source) {
            return new RestaurantProfile(source);
        }

        @Override
        public RestaurantProfile[] newArray(int size) {
            return new RestaurantProfile[size];
        }
    };
}
