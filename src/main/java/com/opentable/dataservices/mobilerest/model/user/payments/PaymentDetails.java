package com.opentable.dataservices.mobilerest.model.user.payments;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The diner's payments account: registration status, cards and Google Wallet account.
 */
public class PaymentDetails {
    @SerializedName("registrationStatus")
    private PaymentRegistrationStatus registrationStatus = PaymentRegistrationStatus.NOT_REGISTERED;
    @SerializedName("cards")
    private List<PaymentCard> cards;
    @SerializedName("googleWalletAccount")
    private String googleWalletAccount;

    public PaymentRegistrationStatus getRegistrationStatus() {
        return registrationStatus;
    }

    public boolean isRegistered() {
        return registrationStatus == PaymentRegistrationStatus.REGISTERED;
    }

    public List<PaymentCard> getCards() {
        return cards;
    }

    public String getGoogleWalletAccount() {
        return googleWalletAccount;
    }

    public void setGoogleWalletAccount(String googleWalletAccount) {
        this.googleWalletAccount = googleWalletAccount;
    }
}
