package com.opentable.dataservices.mobilerest.model.user.payments;

import com.google.gson.annotations.SerializedName;

/**
 * How a payment discount takes money off: a fixed amount, a percentage, or a percentage up to a
 * cap. The payments server ("chalo") names them in snake case.
 */
public enum PaymentDiscountMode {
    @SerializedName("fixed_amount") FIXED_AMOUNT("fixed_amount"),
    @SerializedName("percent") PERCENT("percent"),
    @SerializedName("percent_cap") PERCENT_CAP("percent_cap");

    private final String chaloValue;

    PaymentDiscountMode(String chaloValue) {
        this.chaloValue = chaloValue;
    }

    /** The mode the server's value names, or null for a value it doesn't know. */
    public static PaymentDiscountMode fromChaloValue(String value) {
        for (PaymentDiscountMode mode : values()) {
            if (mode.chaloValue.equalsIgnoreCase(value)) {
                return mode;
            }
        }
        return null;
    }
}
