/*
 * Binds a day-message list item by passing the messages and date from a DayMessage to the
 * CustomDayMessageView in its layout.
 */
package com.opentable.restaurant.view.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.opentable.R
import com.opentable.restaurant.view.adapter.DayMessage
import com.opentable.views.CustomDayMessageView
import kotlinx.android.extensions.LayoutContainer

class RestaurantDayMessageViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    fun bind(data: DayMessage) {
        // Both values may be null and are passed on unchanged; the view is looked up again on each
        // bind.
        itemView.findViewById<CustomDayMessageView>(R.id.rest_profile_day_message).setCustomMessages(data.messages, data.date, true)
    }
}
