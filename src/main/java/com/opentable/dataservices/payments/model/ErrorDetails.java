package com.opentable.dataservices.payments.model;

import com.google.gson.annotations.SerializedName;

/**
 * The error block of a payments server refusal: a numeric code and a message key such as
 * "promo_already_added".
 */
public class ErrorDetails {
    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("error_msg")
    private String errorMsg;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
