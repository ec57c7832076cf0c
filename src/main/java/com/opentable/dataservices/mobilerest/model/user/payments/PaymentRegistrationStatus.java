package com.opentable.dataservices.mobilerest.model.user.payments;

/**
 * How far a diner's payments registration has come.
 */
public enum PaymentRegistrationStatus {
    NOT_REGISTERED,
    CARD_INFO_MISSING,
    PHONE_NUMBER_MISSING,
    PHONE_NUMBER_NOT_VALIDATED,
    REGISTERED
}
