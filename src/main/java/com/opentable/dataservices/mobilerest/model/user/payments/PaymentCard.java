package com.opentable.dataservices.mobilerest.model.user.payments;

import com.google.gson.annotations.SerializedName;

/**
 * A payment card on the diner's payments account.
 */
public class PaymentCard {
    @SerializedName("defaultCard")
    private boolean defaultCard;

    public boolean isDefaultCard() {
        return defaultCard;
    }

    public void setDefaultCard(boolean defaultCard) {
        this.defaultCard = defaultCard;
    }
}
