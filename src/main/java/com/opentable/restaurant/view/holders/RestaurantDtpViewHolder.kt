/*
 * Binds one row of the restaurant profile list that shows party size and search time as one
 * tappable label, and forwards taps on that label to the profile listener.
 */
package com.opentable.restaurant.view.holders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.opentable.R
import com.opentable.restaurant.view.adapter.DTP
import com.opentable.restaurant.view.adapter.ProfileItemClickListener
import com.opentable.ui.view.TextViewWithIcon
import com.opentable.utils.DateTimeUtils
import com.opentable.utils.Strings

import kotlinx.android.extensions.LayoutContainer

class RestaurantDtpViewHolder(
    override val containerView: View,
    val profileListener: ProfileItemClickListener
) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    fun bind(data: DTP) {
        // Builds text such as "2 • <formatted time>": the covers count, a bullet separator, then
        // the formatted search time passed through Strings.capitalize.
        val dtp = data.state.covers.toString() + " \u2022 " + Strings.capitalize(
            DateTimeUtils.formatHomeDTNoPartyNew(
                data.state.searchTime.time,
                itemView.context
            )
        )
        containerView.findViewById<TextViewWithIcon>(R.id.rest_profile_dtp).text = dtp
        // The listener is set on every bind, which replaces the one left from whatever row this
        // recycled holder showed before.
        containerView.findViewById<TextViewWithIcon>(R.id.rest_profile_dtp).setOnClickListener { profileListener.onDtpClicked() }
    }
}
