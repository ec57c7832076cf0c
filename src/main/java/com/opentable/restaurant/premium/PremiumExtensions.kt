package com.opentable.restaurant.premium

import android.content.res.ColorStateList
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.ImageViewCompat
import com.opentable.R

/** Premium restaurants show their text in the premium colour; others keep theirs. */
fun TextView.setTextColorForPremium(isPremium: Boolean) {
    if (isPremium) {
        setTextColor(ContextCompat.getColor(context, R.color.premium_gold))
    }
}

/** Premium restaurants tint their icons in the premium colour; others keep theirs. */
fun ImageView.setTintForPremium(isPremium: Boolean) {
    if (isPremium) {
        ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.premium_gold)))
    }
}

/** Premium restaurants paint the view's background in the premium colour; others keep theirs. */
fun android.view.View.setBackgroundForPremium(isPremium: Boolean) {
    if (isPremium) {
        setBackgroundColor(ContextCompat.getColor(context, R.color.premium_gold))
    }
}

/** Premium restaurants paint the bar in the premium primary colour; others keep theirs. */
fun android.view.View.setBackgroundColorForPremium(isPremium: Boolean) {
    if (isPremium) {
        setBackgroundColor(ContextCompat.getColor(context, R.color.premium_color_primary))
    }
}

/**
 * The continue button of the per-guest step: premium, it is drawn in the premium colour once the
 * selection is complete (activated); others keep the layout's background.
 */
fun TextView.setVariablePricingBackgroundForPremium(isPremium: Boolean) {
    if (isPremium) {
        backgroundTintList = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_activated), intArrayOf()),
            intArrayOf(ContextCompat.getColor(context, R.color.premium_gold), ContextCompat.getColor(context, R.color.variable_pricing_button_inactive))
        )
    }
}

/** Premium screens tint the toolbar's up arrow in the premium colour; others keep theirs. */
fun Toolbar.tintNavigationIconForPremium(isPremium: Boolean) {
    val icon = navigationIcon
    if (isPremium && icon != null) {
        navigationIcon = DrawableCompat.wrap(icon.mutate()).also {
            DrawableCompat.setTint(it, ContextCompat.getColor(context, R.color.premium_gold))
        }
    }
}
