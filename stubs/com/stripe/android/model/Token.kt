/*
 * Stand-in for Stripe's Android SDK (see Stripe.kt): the card processor's token for a card.
 */
package com.stripe.android.model

data class Token(val id: String)
