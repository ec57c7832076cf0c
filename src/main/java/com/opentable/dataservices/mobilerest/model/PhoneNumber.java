/*
 * Holds a phone number with its country and type, which Gson reads and writes under the names in
 * the annotations, and offers a setter for each field. Both constructors leave phoneNumberType at
 * 0.
 */
package com.opentable.dataservices.mobilerest.model;

import com.google.gson.annotations.SerializedName;

/**
 * A diner's phone number with its country and type (mobile, home, work).
 */
public class PhoneNumber {
    @SerializedName("number")
    private String number;
    @SerializedName("countryId")
    private String countryId;
    @SerializedName("phoneNumberType")
    private int phoneNumberType;

    public PhoneNumber() {
    }

    public PhoneNumber(String number, String countryId) {
        this.number = number;
        this.countryId = countryId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    /** No number entered. */
    public boolean isEmpty() {
        // Trimming means a number made only of spaces, such as "   ", counts as empty, the same as
        // null or "".
        return number == null || number.trim().isEmpty();
    }

    public int getPhoneNumberType() {
        return phoneNumberType;
    }

    public void setPhoneNumberType(int phoneNumberType) {
        this.phoneNumberType = phoneNumberType;
    }
}
