/*
 * Stand-in for Stripe's Android SDK (see Stripe.kt): the card to tokenise.
 */
package com.stripe.android.model

data class CardParams(
    val number: String,
    val expMonth: Int,
    val expYear: Int,
    val cvc: String?,
    val name: String?,
    val address: Address?
)
