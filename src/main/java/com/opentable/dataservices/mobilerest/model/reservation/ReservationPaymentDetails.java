package com.opentable.dataservices.mobilerest.model.reservation;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * Carries the payment choices for a reservation (card token, tender token and type, a discount id,
 * tip percent) plus an error status, and moves them between components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the fields in the same order. The error is
 * encoded as its enum ordinal, or -1 when it is null. equals and hashCode cover all six fields.
 */
public class ReservationPaymentDetails implements Parcelable {

    public String cardToken;

    public String tenderToken;

    public String tenderType;

    /**
     * Gson reads and writes this field under the JSON key promoCodeToken, not discountId.
     */
    @SerializedName("promoCodeToken")
    public String discountId;

    public int tipPercent;

    /**
     * Parcels store these constants by ordinal, so reordering or inserting one changes how
     * existing parcel data decodes.
     */
    public enum Error {
        INVALID_REQUEST, SEATED, CLOSE_TO_RESERVATION_TIME,
        DONE, PAID, NONE
    }

    public Error error;

    public ReservationPaymentDetails() {

    }

    /**
     * Copies the five payment fields but leaves error null, so the copy equals the original only
     * when the original's error is null.
     */
    public ReservationPaymentDetails(ReservationPaymentDetails other) {
        this.cardToken = other.cardToken;
        this.tenderToken = other.tenderToken;
        this.tenderType = other.tenderType;
        this.discountId = other.discountId;
        this.tipPercent = other.tipPercent;
    }

    public String getCardToken() {
        return cardToken;
    }

    public void setCardToken(String cardToken) {
        this.cardToken = cardToken;
    }

    public String getTenderToken() {
        return tenderToken;
    }

    public void setTenderToken(String tenderToken) {
        this.tenderToken = tenderToken;
    }

    public String getTenderType() {
        return tenderType;
    }

    public void setTenderType(String tenderType) {
        this.tenderType = tenderType;
    }

    public String getDiscountId() {
        return discountId;
    }

    public void setDiscountId(String discountId) {
        this.discountId = discountId;
    }

    public int getTipPercent() {
        return tipPercent;
    }

    public void setTipPercent(int tipPercent) {
        this.tipPercent = tipPercent;
    }

    /**
     * True when tenderToken is neither null nor empty; cardToken plays no part in the result.
     */
    public boolean isAndroidPaySelected() {
        return !TextUtils.isEmpty(tenderToken);
    }

    public Error getError() {
        return error;
    }

    public void setError(Error e) {
        error = e;
    }

    @Override
    public String toString() {
        return "ReservationPaymentDetails{" +
                "cardToken='" + cardToken + '\'' +
                ", tenderToken='" + tenderToken + '\'' +
                ", tenderType='" + tenderType + '\'' +
                ", discountId='" + discountId + '\'' +
                ", tipPercent=" + tipPercent +
                ", error=" + error +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class comparison means an instance of a subclass is never equal to an instance
        // of this class.
        if (o == null || ReservationPaymentDetails.class != o.getClass()) return false;

        ReservationPaymentDetails that = (ReservationPaymentDetails) o;

        if (tipPercent != that.tipPercent) return false;
        if (cardToken != null ? !cardToken.equals(that.cardToken) : that.cardToken != null) return false;
        if (tenderToken != null ? !tenderToken.equals(that.tenderToken) : that.tenderToken != null) return false;
        if (tenderType != null ? !tenderType.equals(that.tenderType) : that.tenderType != null) return false;
        if (discountId != null ? !discountId.equals(that.discountId) : that.discountId != null) return false;
        return error == that.error;

    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier mix of the same fields that equals compares, with null fields
        // contributing 0, so equal objects get equal hashes.
        int result = cardToken != null ? cardToken.hashCode() : 0;
        result = 31 * result + (tenderToken != null ? tenderToken.hashCode() : 0);
        result = 31 * result + (tenderType != null ? tenderType.hashCode() : 0);
        result = 31 * result + (discountId != null ? discountId.hashCode() : 0);
        result = 31 * result + tipPercent;
        result = 31 * result + (error != null ? error.hashCode() : 0);
        return result;
    }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel dst, int flag) {
        dst.writeString(cardToken);
        dst.writeString(tenderToken);
        dst.writeString(tenderType);
        dst.writeString(discountId);
        dst.writeInt(tipPercent);
        // -1 marks a null error because every ordinal is 0 or more.
        dst.writeInt((error == null) ? -1 : error.ordinal());
    }

    public static final Creator<ReservationPaymentDetails> CREATOR = new Creator<ReservationPaymentDetails>() {
        @Override public ReservationPaymentDetails createFromParcel(Parcel src) { return new ReservationPaymentDetails(src); }
        @Override public ReservationPaymentDetails[] newArray(int size) { return new ReservationPaymentDetails[size]; }
    };

    public ReservationPaymentDetails(Parcel src) {
        // Reads must follow the write order exactly: four strings, the tip, then the error code.
        cardToken = src.readString();
        tenderToken = src.readString();
        tenderType = src.readString();
        discountId = src.readString();
        tipPercent = src.readInt();
        int errCode = src.readInt();
        // The int read here is the one written last; for example 1 maps to SEATED, 5 to NONE and
        // -1 back to null.
        error = (errCode == -1) ? null : Error.values()[errCode];
    }
}
