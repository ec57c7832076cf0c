/*
 * Centres the text, then paints a circle behind it in onDraw before the text view draws its text,
 * so the text sits on top.
 */
package com.opentable.otkit.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatTextView

/** A short text (a person's initials) centred on a filled circle of one colour. */
class CircularTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Centres the text so it sits at the circle's centre.
     */
    init {
        gravity = Gravity.CENTER
    }

    fun setSolidColor(@ColorInt color: Int) {
        // Until this is called the paint keeps Paint's default colour.
        circlePaint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Half the shorter side keeps the circle inside the view: an 80 by 40 view draws radius 20
        // around (40, 20).
        val radius = Math.min(width, height) / 2f
        canvas.drawCircle(width / 2f, height / 2f, radius, circlePaint)
        super.onDraw(canvas)
    }
}
