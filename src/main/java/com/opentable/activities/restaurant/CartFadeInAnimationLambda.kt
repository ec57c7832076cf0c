/*
 * Builds the fade-in animation for the cart bottom bar. Its listener makes the bar's progress
 * spinner visible as soon as the animation starts. Each invoke loads a new AnimationSet with its
 * own listener, so no state carries over between runs.
 */
package com.opentable.activities.restaurant

import android.view.View
import android.view.animation.Animation
import android.view.animation.Animation.AnimationListener
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.widget.ProgressBar
import com.opentable.R

internal class CartFadeInAnimationLambda(private val activity: RestaurantProfileActivity) :
        Function0<AnimationSet> {
    override fun invoke(): AnimationSet {
        val animFadeIn = AnimationUtils
                .loadAnimation(activity, R.anim.fade_in) as AnimationSet
        animFadeIn.setAnimationListener(object : AnimationListener {

            override fun onAnimationStart(animation: Animation) {
                val progressSpinner = activity
                        .findViewById<View>(
                                R.id.cart_bottom_bar_progress) as ProgressBar
                progressSpinner.visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
            }
        })
        return animFadeIn
    }
}
