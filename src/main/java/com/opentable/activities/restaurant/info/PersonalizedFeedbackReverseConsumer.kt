package com.opentable.activities.restaurant.info

import android.animation.ObjectAnimator

import io.reactivex.functions.Consumer

/**
 * Simple Rx consumer to reverse the PersonalizedFeedback animation
 */
class PersonalizedFeedbackReverseConsumer(
    private val backgroundColorAnimator: ObjectAnimator
) : Consumer<Long> {
    /**
     * The emitted value is ignored; any emission reverses the background color animation from its
     * current state.
     */
    override fun accept(value: Long) {
        backgroundColorAnimator.reverse()
    }
}
