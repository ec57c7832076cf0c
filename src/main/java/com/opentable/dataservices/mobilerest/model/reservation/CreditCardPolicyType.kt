package com.opentable.dataservices.mobilerest.model.reservation

/** What the restaurant asks of a booking's card: nothing known, a hold, or a deposit. */
enum class CreditCardPolicyType {
    UNKNOWN,
    HOLD,
    DEPOSIT
}
