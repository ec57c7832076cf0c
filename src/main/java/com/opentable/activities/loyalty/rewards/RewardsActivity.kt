/*
 * Shows the dining rewards screen with a collapsing app bar whose scrim, title and expanded header
 * content fade as the bar scrolls. onCreate injects the presenter, sets the layout, and then wires
 * an offset listener and a notch-inset request onto the app bar. When insets arrive, the points
 * header is pushed down and the collapsing toolbar is made taller by the top inset.
 */
package com.opentable.activities.loyalty.rewards

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.opentable.R
import com.opentable.mvp.DaggerMVPDiningModeActivity
import com.opentable.ui.view.TextViewWithIcon
import com.opentable.utils.notch.NotchListener
import com.opentable.utils.notch.NotchUtils

class RewardsActivity : DaggerMVPDiningModeActivity<RewardsPresenter>(), RewardsContract.View, NotchListener {

    companion object

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initPresenter()
        setContentView(2131559072)
        initViews()
    }

    fun initPresenter() {
        component.inject(this)
    }

    fun initViews() {
        findViewById<TextView>(R.id.toolbar_title).setText(2131887019)
        initAppBarLayout()
    }

    fun initAppBarLayout() {
        findViewById<AppBarLayout>(R.id.app_bar_layout).addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            private val interpolator: Interpolator = DecelerateInterpolator(2f)
            private val contentInterpolator: Interpolator = AccelerateInterpolator()

            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                val collapsedPercentage = collapsedPercentage(appBarLayout.totalScrollRange, verticalOffset)
                // Example at 0.75: decelerate(2) gives 1−0.25⁴≈0.996, so the scrim and title alpha
                // is about 0.004 and reaches 1 only when the bar is collapsed; the expanded
                // content alpha is 0.75²≈0.56.
                val invertedPercentage = 1 - interpolator.getInterpolation(collapsedPercentage)
                findViewById<View>(R.id.scrim).alpha = invertedPercentage
                findViewById<TextView>(R.id.toolbar_title).alpha = invertedPercentage
                findViewById<RelativeLayout>(R.id.toolbar_expanded_content).alpha = contentInterpolator.getInterpolation(collapsedPercentage)
            }

            fun collapsedPercentage(scrollRange: Int, verticalOffset: Int): Float {
                // Gives 1 when fully expanded (offset 0) and 0 when fully collapsed (offset
                // −range). For example, range 200 and offset −50 give 150/200 = 0.75.
                val percentage = (verticalOffset + scrollRange) / scrollRange.toFloat()
                // Negative values are clamped to 0; there is no upper clamp.
                return if (percentage < 0f) 0f else percentage
            }
        })
        NotchUtils.requestNotchInsets(findViewById<AppBarLayout>(R.id.app_bar_layout), this)
    }

    override fun onNotchInsetsAvailable(root: View?, insets: WindowInsets?) {
        // Nothing changes when insets are null or the top inset equals the dimension resource, so
        // the layout's default spacing stays in place.
        if ((insets != null) && (insets.systemWindowInsetTop != resources.getDimensionPixelSize(2131165490))) {
            // adjust top margin
            val layoutParams = findViewById<TextViewWithIcon>(R.id.dining_rewards_points).layoutParams
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                val topMargin = resources.getDimensionPixelSize(2131165981) + insets.systemWindowInsetTop
                layoutParams.topMargin = topMargin
            }
            val defaultHeight = resources.getDimensionPixelSize(2131165835)
            // The height is the default plus the inset, not the current height plus the inset, so
            // repeated callbacks do not add up.
            findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout).layoutParams.height = defaultHeight + insets.systemWindowInsetTop
        }
    }
}
