/*
 * Builds toasts whose view is a padded TextView on a rounded GradientDrawable filled with the
 * colour of its Type. The three make shorthands each pick one Type, and showToast builds and shows
 * in one call. Sizes are given in dp and turned into pixels with the screen density.
 */
package com.opentable.otkit.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.opentable.R

/**
 * The app's toasts: a short message on a rounded background whose colour tells its kind.
 */
object OtToast {

    /**
     * Each kind names the colour resource used for the toast's background.
     */
    enum class Type(val colorRes: Int) {
        DEFAULT(R.color.ot_toast_default),
        SUCCESS(R.color.ot_toast_success),
        ERROR(R.color.ot_toast_error)
    }

    @JvmStatic
    fun make(type: Type, context: Context, message: CharSequence, duration: Int): Toast {
        // Converts dp to pixels: at density 2.0 the 12 dp padding is 24 px top and bottom, 48 px
        // at the sides, and the 8 dp corners are 16 px.
        val density = context.resources.displayMetrics.density
        val text = TextView(context)
        text.text = message
        text.setTextColor(ContextCompat.getColor(context, R.color.ot_toast_text))
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        val padding = (12 * density).toInt()
        text.setPadding(padding * 2, padding, padding * 2, padding)
        text.background = GradientDrawable().apply {
            setColor(ContextCompat.getColor(context, type.colorRes))
            cornerRadius = 8 * density
        }
        // The text view uses the given context for its resources, while the toast itself takes the
        // application context.
        val toast = Toast(context.applicationContext)
        // Passed straight through, so it takes Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
        toast.duration = duration
        @Suppress("DEPRECATION")
        toast.view = text
        return toast
    }

    @JvmStatic
    fun makeDefault(context: Context, message: CharSequence, duration: Int): Toast = make(Type.DEFAULT, context, message, duration)

    @JvmStatic
    fun makeSuccess(context: Context, message: CharSequence, duration: Int): Toast = make(Type.SUCCESS, context, message, duration)

    @JvmStatic
    fun makeError(context: Context, message: CharSequence, duration: Int): Toast = make(Type.ERROR, context, message, duration)

    @JvmStatic
    fun showToast(type: Type, context: Context, message: CharSequence, duration: Int) {
        make(type, context, message, duration).show()
    }
}
