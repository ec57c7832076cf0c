/*
 * Stand-in for Stripe's Android SDK (see Stripe.kt): the card processor's token for a card.
 */
package com.stripe.android.model

data class Token(val id: String, val card: Card? = null) {
    /** The tokenised card as the processor describes it. */
    data class Card(val last4: String?)
}
