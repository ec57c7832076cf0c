/*
 * Provides a reusable sign-in button view that inflates its own layout and is configured afterward
 * through setup. setup fills in the label, colours, background, optional icon and click handler.
 * If any resource ID cannot be resolved, the button hides itself and logs the IDs it was given
 * instead of crashing.
 */
package com.opentable.bottomnavigationhome.nascar

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.opentable.R
import timber.log.Timber

class NascarButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Inflating with attachToRoot true places the layout's views under this FrameLayout and
     * returns this view itself.
     */
    init {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater)
                ?.inflate(R.layout.view_nascar_button, this, true) as NascarButton
    }

    /**
     * The default imageRes of -1, or any non-positive ID, skips the icon step. The same check lets
     * a non-positive textColorRes keep the layout's own colour.
     */
    fun setup(
            @StringRes labelRes: Int,
            @ColorRes textColorRes: Int,
            @DrawableRes backgroundDrawableRes: Int,
            onClick: () -> Unit,
            @DrawableRes imageRes: Int = -1
    ) {
        // Steps run in order, so if a later resource is missing, the earlier ones are already
        // applied before the button is hidden.
        try {
            imageRes.takeIf { it > 0 }?.let {
                findViewById<AppCompatImageView>(R.id.nascar_button_image).setImageDrawable(ContextCompat.getDrawable(context, it))
            }
            textColorRes.takeIf { it > 0 }?.let {
                findViewById<TextView>(R.id.nascar_button_text).setTextColor(ContextCompat.getColor(context, it))
            }
            findViewById<TextView>(R.id.nascar_button_text).setText(labelRes)
            findViewById<ConstraintLayout>(R.id.nascar_button_layout).setBackgroundResource(backgroundDrawableRes)
            // The click handler is attached to the inner layout, not to this FrameLayout, so taps
            // are handled by the inner layout.
            findViewById<ConstraintLayout>(R.id.nascar_button_layout).setOnClickListener { onClick() }
        } catch (e: Resources.NotFoundException) {
            visibility = View.GONE
            Timber.e("Misconfigured Nascar Button: labelRes: %s , textColorRes: %s, backgroundDrawableRes: %s, imageRes: %s",
                    labelRes , textColorRes , backgroundDrawableRes , imageRes)
        }
    }
}
