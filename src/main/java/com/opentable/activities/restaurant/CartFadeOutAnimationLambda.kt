/*
 * Builds the fade-out animation for the cart bottom bar and hides the bar's progress spinner once
 * the animation ends. Each invoke loads a new AnimationSet with its own listener.
 */
package com.opentable.activities.restaurant

import android.view.View
import android.view.animation.Animation
import android.view.animation.Animation.AnimationListener
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.widget.ProgressBar
import com.opentable.R

internal class CartFadeOutAnimationLambda(private val activity: RestaurantProfileActivity) :
        Function0<AnimationSet> {
    override fun invoke(): AnimationSet {
        val animFadeOut = AnimationUtils
                .loadAnimation(activity, R.anim.fade_out) as AnimationSet
        animFadeOut.setAnimationListener(object : AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                val progressSpinner = activity
                        .findViewById<View>(
                                R.id.cart_bottom_bar_progress) as ProgressBar
                // GONE rather than INVISIBLE, so the spinner also stops taking layout space after
                // the fade.
                progressSpinner.visibility = View.GONE
            }
        })
        return animFadeOut
    }
}
