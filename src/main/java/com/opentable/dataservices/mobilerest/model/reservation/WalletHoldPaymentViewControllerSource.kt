package com.opentable.dataservices.mobilerest.model.reservation

/** The screen that asked for a card to hold a booking: a new booking or the change of one. */
enum class WalletHoldPaymentViewControllerSource {
    CONFIRM,
    MODIFY
}
