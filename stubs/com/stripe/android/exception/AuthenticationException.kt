/*
 * Stand-in for Stripe's Android SDK (see Stripe.kt): thrown when the card processor can't be asked
 * without a publishable key.
 */
package com.stripe.android.exception

class AuthenticationException(message: String) : Exception(message)
