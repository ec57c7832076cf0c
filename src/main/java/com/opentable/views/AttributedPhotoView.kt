package com.opentable.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.LinearLayout
import com.opentable.ui.view.NetworkImageView

/**
 * A restaurant photo in the profile's photo strip, sized and spaced by its builder setters; its
 * source (who took it) is read out as its description.
 */
class AttributedPhotoView(context: Context?) : NetworkImageView(context) {
    private val params = LinearLayout.LayoutParams(0, 0)

    init {
        scaleType = ImageView.ScaleType.CENTER_CROP
        setBackgroundColor(0xFFF1F2F4.toInt())
        layoutParams = params
    }

    /** The loaded photo, or null while it loads. */
    val bitmap: Bitmap?
        get() = (drawable as? BitmapDrawable)?.bitmap

    fun setWidth(width: Int) = apply { params.width = width; layoutParams = params }

    fun setHeight(height: Int) = apply { params.height = height; layoutParams = params }

    fun setRightMargin(margin: Int) = apply { params.rightMargin = margin; layoutParams = params }

    fun setBottomMargin(margin: Int) = apply { params.bottomMargin = margin; layoutParams = params }

    fun setPhotoSource(source: String?) {
        contentDescription = source
    }
}
