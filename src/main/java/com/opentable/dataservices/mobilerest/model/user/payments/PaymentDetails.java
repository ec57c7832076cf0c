/*
 * Holds the payments account under the JSON names that @SerializedName gives, with a getter and a
 * setter for each field. Apart from plain access, the only logic is isRegistered, which tells a
 * finished registration apart from every other status.
 */
package com.opentable.dataservices.mobilerest.model.user.payments;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The diner's payments account: registration status, cards, discounts, verified phone number,
 * notification and tip preferences, and Google Wallet account.
 */
public class PaymentDetails {
    /**
     * Starts as NOT_REGISTERED, so an account read from JSON that lacks this field, or one built
     * with new, counts as not registered.
     */
    @SerializedName("registrationStatus")
    private PaymentRegistrationStatus registrationStatus = PaymentRegistrationStatus.NOT_REGISTERED;
    @SerializedName("cards")
    private List<PaymentCard> cards;
    @SerializedName("discounts")
    private List<PaymentDiscount> discounts;
    @SerializedName("phoneNumber")
    private String phoneNumber;
    @SerializedName("notificationPreference")
    private PaymentNotificationPreference notificationPreference;
    @SerializedName("tipCalculationPreference")
    private PaymentTipCalculationPreference tipCalculationPreference;
    @SerializedName("googleWalletAccount")
    private String googleWalletAccount;

    public PaymentRegistrationStatus getRegistrationStatus() {
        return registrationStatus;
    }

    public void setRegistrationStatus(PaymentRegistrationStatus registrationStatus) {
        this.registrationStatus = registrationStatus;
    }

    /**
     * Only REGISTERED counts. NOT_REGISTERED, CARD_INFO_MISSING, PHONE_NUMBER_MISSING,
     * PHONE_NUMBER_NOT_VALIDATED and a null set through setRegistrationStatus all give false.
     */
    public boolean isRegistered() {
        return registrationStatus == PaymentRegistrationStatus.REGISTERED;
    }

    /**
     * Returns the held list itself, not a copy, and null when the JSON had no cards; the same
     * holds for getDiscounts.
     */
    public List<PaymentCard> getCards() {
        return cards;
    }

    public void setCards(List<PaymentCard> cards) {
        this.cards = cards;
    }

    public List<PaymentDiscount> getDiscounts() {
        return discounts;
    }

    public void setDiscounts(List<PaymentDiscount> discounts) {
        this.discounts = discounts;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public PaymentNotificationPreference getNotificationPreference() {
        return notificationPreference;
    }

    public void setNotificationPreference(PaymentNotificationPreference notificationPreference) {
        this.notificationPreference = notificationPreference;
    }

    /**
     * Null when the server sent no preference; neither constant is filled in by default here.
     */
    public PaymentTipCalculationPreference getTipCalculationPreference() {
        return tipCalculationPreference;
    }

    public void setTipCalculationPreference(PaymentTipCalculationPreference tipCalculationPreference) {
        this.tipCalculationPreference = tipCalculationPreference;
    }

    public String getGoogleWalletAccount() {
        return googleWalletAccount;
    }

    public void setGoogleWalletAccount(String googleWalletAccount) {
        this.googleWalletAccount = googleWalletAccount;
    }
}
