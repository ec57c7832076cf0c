package com.opentable.dataservices.payments.model;

import com.google.gson.annotations.SerializedName;

/**
 * The payments server's answer to a registration: success, or the error (801: already
 * registered).
 */
public class PaymentRegistrationResponse {
    @SerializedName("success")
    private boolean success;
    @SerializedName("errors")
    private ErrorDetails errors;

    public boolean isSuccess() {
        return success;
    }

    public ErrorDetails getErrors() {
        return errors;
    }
}
