/*
 * Stand-in for Stripe's Android SDK (see Stripe.kt): the billing address of a card (its postal
 * code only).
 */
package com.stripe.android.model

data class Address(val postalCode: String?) {
    class Builder {
        private var postalCode: String? = null

        fun setPostalCode(postalCode: String?): Builder = apply { this.postalCode = postalCode }

        fun build(): Address = Address(postalCode)
    }
}
