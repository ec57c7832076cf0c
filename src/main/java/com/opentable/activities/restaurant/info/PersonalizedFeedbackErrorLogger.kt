package com.opentable.activities.restaurant.info

import io.reactivex.functions.Consumer

import timber.log.Timber

/**
 * Simple Rx consumer to log PersonalizedFeedback errors
 */
object PersonalizedFeedbackErrorLogger : Consumer<Throwable> {
    /**
     * Errors are only logged at debug level and never rethrown.
     */
    override fun accept(e: Throwable) {
        Timber.d(e)
    }
}
