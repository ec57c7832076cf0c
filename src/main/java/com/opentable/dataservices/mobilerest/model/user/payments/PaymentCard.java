/*
 * Carries one card of the payments account, read from JSON through the @SerializedName names and
 * passed between Android components as a Parcelable. writeToParcel and the Parcel constructor must
 * keep the same field order (token, type, number, then the default flag), because a Parcel is read
 * back strictly in the order it was written.
 */
package com.opentable.dataservices.mobilerest.model.user.payments;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A payment card on the diner's payments account: the payments server's token for it, its brand,
 * its masked number, and whether payments are charged to it by default.
 */
public class PaymentCard implements Parcelable {
    @SerializedName("token")
    private String token;
    @SerializedName("type")
    private String type;
    @SerializedName("number")
    private String number;
    @SerializedName("defaultCard")
    private boolean defaultCard;

    public PaymentCard() {
    }

    /**
     * The default flag comes back as a byte, and any non-zero value means true.
     */
    protected PaymentCard(Parcel in) {
        token = in.readString();
        type = in.readString();
        number = in.readString();
        defaultCard = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeString(type);
        dest.writeString(number);
        dest.writeByte((byte) (defaultCard ? 1 : 0));
    }

    /**
     * Zero, because the card holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PaymentCard> CREATOR = new Creator<PaymentCard>() {
        @Override
        public PaymentCard createFromParcel(Parcel in) {
            return new PaymentCard(in);
        }

        @Override
        public PaymentCard[] newArray(int size) {
            return new PaymentCard[size];
        }
    };

    public String getToken() {
        return token;
    }

    public String getType() {
        return type;
    }

    public String getNumber() {
        return number;
    }

    public boolean isDefaultCard() {
        return defaultCard;
    }

    /**
     * Changes only this object's flag; other cards in the same list keep theirs.
     */
    public void setDefaultCard(boolean defaultCard) {
        this.defaultCard = defaultCard;
    }
}
