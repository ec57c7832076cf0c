/*
 * Holds a discount under the payments server's snake-case JSON names, and moves it between Android
 * components as a Parcelable. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them. The nullable dates and mode are encoded as numbers, with -1 standing
 * for null. Name, code, the two flags and the start date have setters but no getters.
 */
package com.opentable.dataservices.mobilerest.model.user.payments;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A discount (promo credit) on the diner's payments account: the payments server's answer to an
 * added promo code, and an entry of the payment details.
 */
public class PaymentDiscount implements Parcelable {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("code")
    private String code;
    @SerializedName("is_active")
    private boolean active;
    @SerializedName("is_valid")
    private boolean valid;
    @SerializedName("valid_from")
    private Date validFrom;
    @SerializedName("valid_until")
    private Date validUntil;
    @SerializedName("discount_mode")
    private PaymentDiscountMode discountMode;
    /**
     * Gson fills amount from whichever of these keys the JSON carries, and the last one read wins
     * if several appear. For example, {"discount_mode":"percent","percent_off":15} gives PERCENT
     * with amount 15.0, so what the number means depends on discountMode.
     */
    @SerializedName(value = "amount", alternate = {"amount_off", "percent_off", "percent_cap"})
    private double amount;

    public PaymentDiscount() {
    }

    protected PaymentDiscount(Parcel in) {
        id = in.readString();
        name = in.readString();
        code = in.readString();
        active = in.readByte() != 0;
        valid = in.readByte() != 0;
        // Dates travel as milliseconds since 1970. Any negative value reads back as null, matching
        // the -1 written for a null date.
        long from = in.readLong();
        validFrom = from < 0 ? null : new Date(from);
        long until = in.readLong();
        validUntil = until < 0 ? null : new Date(until);
        int mode = in.readInt();
        // The mode travels as its ordinal, so this relies on PaymentDiscountMode keeping the same
        // constant order between writing and reading; -1 stands for null.
        discountMode = mode < 0 ? null : PaymentDiscountMode.values()[mode];
        amount = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(code);
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeByte((byte) (valid ? 1 : 0));
        // Written in the same order the Parcel constructor reads. For example, a null validFrom
        // goes out as -1 and comes back as null.
        dest.writeLong(validFrom != null ? validFrom.getTime() : -1);
        dest.writeLong(validUntil != null ? validUntil.getTime() : -1);
        dest.writeInt(discountMode != null ? discountMode.ordinal() : -1);
        dest.writeDouble(amount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PaymentDiscount> CREATOR = new Creator<PaymentDiscount>() {
        @Override
        public PaymentDiscount createFromParcel(Parcel in) {
            return new PaymentDiscount(in);
        }

        @Override
        public PaymentDiscount[] newArray(int size) {
            return new PaymentDiscount[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setValidFrom(Date validFrom) {
        this.validFrom = validFrom;
    }

    public Date getValidUntil() {
        return validUntil;
    }

    public void setValidUntil(Date validUntil) {
        this.validUntil = validUntil;
    }

    public PaymentDiscountMode getDiscountMode() {
        return discountMode;
    }

    public void setDiscountMode(PaymentDiscountMode discountMode) {
        this.discountMode = discountMode;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
