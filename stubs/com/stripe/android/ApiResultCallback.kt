/*
 * Stand-in for Stripe's Android SDK (see Stripe.kt): the callback of a tokenisation.
 */
package com.stripe.android

interface ApiResultCallback<in ResultType> {
    fun onSuccess(result: ResultType)

    fun onError(e: Exception)
}
