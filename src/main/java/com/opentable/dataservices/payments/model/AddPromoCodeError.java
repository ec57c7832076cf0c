package com.opentable.dataservices.payments.model;

import com.google.gson.annotations.SerializedName;

/**
 * The payments server's refusal of a promo code.
 */
public class AddPromoCodeError {
    @SerializedName("errors")
    private ErrorDetails errors;

    public ErrorDetails getErrors() {
        return errors;
    }
}
