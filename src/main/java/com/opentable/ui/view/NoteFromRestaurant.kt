package com.opentable.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.opentable.R
import com.opentable.models.CustomDayMessage
import com.opentable.models.Restaurant

/**
 * What the restaurant tells diners who book: its day messages or one of its custom messages. With
 * nothing to say the view is hidden.
 */
class NoteFromRestaurant @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.note_from_restaurant, this)
    }

    /** The messages one a paragraph; a grocery store's note is titled as the store's. */
    fun setMessages(messages: List<CustomDayMessage>?, isGroceryStore: Boolean?) {
        findViewById<TextView>(R.id.note_from_restaurant_title).setText(
            if (isGroceryStore == true) R.string.note_from_store_title else R.string.note_from_restaurant_title
        )
        show(messages?.mapNotNull { it.customMessage?.takeIf { text -> text.isNotBlank() } }?.joinToString("\n\n"))
    }

    fun setMessage(restaurant: Restaurant?, type: Restaurant.CustomMessageType) {
        show(restaurant?.getCustomMessage(type))
    }

    private fun show(text: String?) {
        findViewById<TextView>(R.id.note_from_restaurant_message).text = text
        visibility = if (text.isNullOrBlank()) View.GONE else View.VISIBLE
    }
}
