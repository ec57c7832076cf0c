/*
 * Gson fills these fields from the profile response by the names in @SerializedName, so the JSON
 * keys, not the field names, must stay matched with the server. A key that is absent leaves its
 * field null, or false or 0 for primitives. Apart from dislikedCuisines, the fields are only read
 * through getters.
 */
package com.opentable.dataservices.mobilerest.model.user;

import com.google.gson.annotations.SerializedName;
import com.opentable.dataservices.mobilerest.model.PhoneNumber;
import com.opentable.dataservices.mobilerest.model.user.payments.PaymentDetails;
import com.opentable.dataservices.mobilerest.model.user.payments.PremiumAccess;

import java.util.List;

/**
 * The signed-in diner's profile as the server returns it.
 */
public class DinerProfile {

    /**
     * The kind of account; the server sends its numeric type id.
     */
    public enum UserType {
        /**
         * Gson maps the server's type id to a constant through these names, not through fromTypeId
         * or the constant order.
         */
        @SerializedName("0") UNKNOWN(0),
        @SerializedName("1") REGISTERED(1),
        @SerializedName("2") ANONYMOUS(2),
        @SerializedName("3") ADMIN(3);

        /**
         * The type id the server uses for this kind, kept apart from the ordinal.
         */
        private final int value;

        UserType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Scans the constants for the matching value, so the result doesn't depend on their order:
         * 3 gives ADMIN, and an id with no constant, such as 7, gives UNKNOWN rather than null.
         */
        public static UserType fromTypeId(int typeId) {
            for (UserType type : values()) {
                if (type.value == typeId) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }

    @SerializedName("email")
    private String email;
    @SerializedName("firstName")
    private String firstName;
    @SerializedName("lastName")
    private String lastName;
    @SerializedName("sortableFirstName")
    private String sortableFirstName;
    @SerializedName("sortableLastName")
    private String sortableLastName;
    @SerializedName("preferredPhoneNumber")
    private PhoneNumber preferredPhoneNumber;
    @SerializedName("defaultRequest")
    private String defaultRequest;
    @SerializedName("points")
    private int points;
    /**
     * The JSON key is gpid; the field's longer name is only used in code.
     */
    @SerializedName("gpid")
    private String globalPersonId;
    @SerializedName("paymentEnabled")
    private boolean paymentEnabled;
    @SerializedName("premiumAccess")
    private PremiumAccess premiumAccess;
    @SerializedName("customerId")
    private String customerId;
    /**
     * Null when the response has no userType, since the field is not defaulted to UNKNOWN.
     */
    @SerializedName("userType")
    private UserType userType;
    @SerializedName("vip")
    private boolean vip;
    @SerializedName("diners")
    private java.util.List<Diner> diners;
    @SerializedName("reservations")
    private ReservationHistory reservations;
    /** The cuisines (by preference key) that the diner's profile says they don't like. */
    @SerializedName("dislikedCuisines")
    private List<String> dislikedCuisines;
    @SerializedName("paymentDetails")
    private PaymentDetails paymentDetails;
    @SerializedName("inLoyaltyProgram")
    private boolean inLoyaltyProgram;
    @SerializedName("loyaltyStatus")
    private LoyaltyStatus loyaltyStatus;
    @SerializedName("countryId")
    private String countryId;
    @SerializedName("metroId")
    private int metroId;

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getSortableFirstName() {
        return sortableFirstName;
    }

    public String getSortableLastName() {
        return sortableLastName;
    }

    public PhoneNumber getPreferredPhoneNumber() {
        return preferredPhoneNumber;
    }

    public String getDefaultRequest() {
        return defaultRequest;
    }

    public int getPoints() {
        return points;
    }

    public String getGlobalPersonId() {
        return globalPersonId;
    }

    /** The diner's premium access (a verified card of a programme), or null when never verified. */
    public PremiumAccess getPremiumAccess() {
        return premiumAccess;
    }

    public boolean isPaymentEnabled() {
        return paymentEnabled;
    }

    public String getCustomerId() {
        return customerId;
    }

    public UserType getUserType() {
        return userType;
    }

    public boolean isVip() {
        return vip;
    }

    public boolean isInLoyaltyProgram() {
        return inLoyaltyProgram;
    }

    public LoyaltyStatus getLoyaltyStatus() {
        return loyaltyStatus;
    }

    public String getCountryId() {
        return countryId;
    }

    public int getMetroId() {
        return metroId;
    }

    /**
     * Returns the stored list itself, so changes made to it are seen by the profile.
     */
    public List<String> getDislikedCuisines() {
        return dislikedCuisines;
    }

    /**
     * The one setter: after parsing, only the disliked cuisines can be changed on a profile.
     */
    public void setDislikedCuisines(List<String> dislikedCuisines) {
        this.dislikedCuisines = dislikedCuisines;
    }

    public ReservationHistory getReservations() {
        return reservations;
    }

    public PaymentDetails getPaymentDetails() {
        return paymentDetails;
    }

    /** The diners an admin account books for. */
    public java.util.List<Diner> getDiners() {
        // Returns the list held by the profile, or null when the response has no diners.
        return diners;
    }
}
