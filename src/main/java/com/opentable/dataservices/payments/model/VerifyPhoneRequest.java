/*
 * Holds a phone verification request as four public strings, copies them to and from a Parcel in a
 * fixed order, and names the two request kinds through RequestType.
 */
package com.opentable.dataservices.payments.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VerifyPhoneRequest implements Parcelable {
    public String opentable_id;
    public String country_code;
    public String phone_number;
    public String code;

    /**
     * Each constant carries the lowercase word that getValue returns: SEND gives "send", VERIFY
     * gives "verify".
     */
    public enum RequestType {
        SEND("send"),
        VERIFY("verify");

        private RequestType(String verifyType) {
            this.verifyType = verifyType;
        }

        private String verifyType;

        public String getValue() {
            return verifyType;
        }
    }

    public VerifyPhoneRequest(String opentableId, String countryCode, String phoneNumber, String code) {
        this.opentable_id = opentableId;
        this.country_code = countryCode;
        this.phone_number = phoneNumber;
        this.code = code;
    }



    /**
     * Reads the four strings in the same order writeToParcel writes them; changing either order
     * alone would shift values into the wrong fields.
     */
    public VerifyPhoneRequest(Parcel parcel) {
        this.opentable_id = parcel.readString();
        this.country_code = parcel.readString();
        this.phone_number = parcel.readString();
        this.code = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0; //not used
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(opentable_id);
        parcel.writeString(country_code);
        parcel.writeString(phone_number);
        parcel.writeString(code);
    }

    /**
     * Android looks up this field by name to rebuild the request from a Parcel.
     */
    public static final Parcelable.Creator<VerifyPhoneRequest> CREATOR = new Parcelable.Creator<VerifyPhoneRequest>() {
        @Override
        public VerifyPhoneRequest createFromParcel(Parcel in) {
            return new VerifyPhoneRequest(in);
        }

        @Override
        public VerifyPhoneRequest[] newArray(int size) {
            return new VerifyPhoneRequest[size];
        }
    };
}
