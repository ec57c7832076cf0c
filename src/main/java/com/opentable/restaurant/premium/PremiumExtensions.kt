package com.opentable.restaurant.premium

import android.content.res.ColorStateList
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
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
