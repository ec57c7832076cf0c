package com.opentable.dataservices.payments.model;

import com.google.gson.annotations.SerializedName;

/**
 * A change to one of the diner's cards on the payments server: make it the default, or delete it
 * (deletes carry the diner's auth token).
 */
public class CardUpdateRequest {

    public enum UPDATE_TYPE {
        CHANGE_DEFAULT,
        DELETE
    }

    @SerializedName("opentable_id")
    private String opentableId;
    @SerializedName("credit_card_id")
    private String creditCardId;
    @SerializedName("is_default")
    private boolean isDefault;
    @SerializedName("auth_token")
    private String authToken;

    public void setOpentableId(String opentableId) {
        this.opentableId = opentableId;
    }

    public String getCreditCardId() {
        return creditCardId;
    }

    public void setCreditCardId(String creditCardId) {
        this.creditCardId = creditCardId;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
}
