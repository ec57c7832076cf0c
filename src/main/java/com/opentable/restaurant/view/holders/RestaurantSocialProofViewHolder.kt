/*
 * Fills the social-proof line of a restaurant profile row. A scarcity message comes first, then a
 * times-booked message, and if neither value is present the line is hidden.
 */
package com.opentable.restaurant.view.holders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.opentable.R
import com.opentable.restaurant.view.adapter.SocialProof
import com.opentable.ui.view.TextViewWithIcon

import kotlinx.android.extensions.LayoutContainer

class RestaurantSocialProofViewHolder(
    override val containerView: View
) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    fun bind(data: SocialProof) {
        val context = itemView.context
        // Scarcity wins when both values are set, because the booked branch is reached only when
        // scarcitySlots is null.
        if (data.scarcitySlots != null) {
            val scarcityCount = data.scarcitySlots
            // The count both picks the plural form and is substituted into it. For example, 1
            // picks the singular template and formats it with 1.
            val template = context.resources
                .getQuantityString(R.plurals.scarcity_message, scarcityCount)
            val message = String.format(template, scarcityCount)
            with(containerView.findViewById<TextViewWithIcon>(R.id.social_proof_tv)) {
                visibility = View.VISIBLE
                text = message
            }
        } else if (data.socialProofBooked != null) {
            val socialProofMessage =
                String.format(context.getString(R.string.socialp_times_booked), data.socialProofBooked)
            with(containerView.findViewById<TextViewWithIcon>(R.id.social_proof_tv)) {
                visibility = View.VISIBLE
                text = socialProofMessage
            }
        } else {
            // GONE also removes the line's space. Every branch sets visibility explicitly because
            // a recycled holder may still be VISIBLE from an earlier row.
            containerView.findViewById<TextViewWithIcon>(R.id.social_proof_tv).visibility = View.GONE
        }
    }

}
