package com.opentable.checkout

/**
 * The checkout steps' shared pieces: what a checkout list tells its screen when the diner taps one
 * of its rows.
 */
class CheckoutFragment private constructor() {

    interface CheckoutItemCallback {
        fun onPaymentMethodClicked()
        fun onTipClicked(tip: CheckoutTip)
        fun onPointDiscountClicked(tier: RedemptionTier?)
        fun onPhoneNumberTextChanged(isValid: Boolean)
    }
}
