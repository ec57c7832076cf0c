package com.opentable.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.opentable.R

class MapAndFiltersView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        RelativeLayout(context, attrs, defStyleAttr) {

    init {
        val li = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        li.inflate(R.layout.map_and_filters_overlay, this, true)
    }

    /**
     * Set wrapped button click listeners. If no map onClickListener is provided, the map button will be hidden and
     * the filters button will be adjusted to appear alone. If no filters onClickListener is provided, the filters
     * button will be hidden and the map button will be adjusted to appear alone.
     */
    fun setButtons(mapOnClickListener: View.OnClickListener?, filtersOnClickListener: View.OnClickListener?) {
        // When the map listener is null, the filters button becomes the lone button and loses its
        // start margin, which only spaces it from the map button.
        when(mapOnClickListener) {
            null -> {
                findViewById<TextViewWithIcon>(R.id.map_button).visibility = View.GONE
                setSingleButton(findViewById<TextViewWithIcon>(R.id.filters_button))
                (findViewById<TextViewWithIcon>(R.id.filters_button).layoutParams as LinearLayout.LayoutParams).marginStart = 0
            }
            else -> findViewById<TextViewWithIcon>(R.id.map_button).setOnClickListener(mapOnClickListener)
        }
        // This check runs after the map branch, so passing two nulls hides both buttons and the
        // view shows nothing.
        when(filtersOnClickListener) {
            null -> {
                findViewById<TextViewWithIcon>(R.id.filters_button).visibility = View.GONE
                setSingleButton(findViewById<TextViewWithIcon>(R.id.map_button))
            }
            else -> findViewById<TextViewWithIcon>(R.id.filters_button).setOnClickListener(filtersOnClickListener)
        }
    }

    /**
     * Gives a lone button its own background and padding from dimension resources, since it no
     * longer sits in the paired layout. Both values are already in pixels.
     */
    private fun setSingleButton(button: View) {
        button.setBackgroundResource(R.drawable.button_shape)
        val marginInDp = resources.getDimensionPixelSize(R.dimen.map_and_filters_single_button_padding_vertical)
        val sidePaddingInDp = resources.getDimensionPixelSize(R.dimen.map_and_filters_single_button_padding_side)
        button.setPadding(sidePaddingInDp, marginInDp, sidePaddingInDp, marginInDp)
    }
}
