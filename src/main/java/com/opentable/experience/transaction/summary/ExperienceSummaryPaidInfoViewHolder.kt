/*
 * ViewHolder for the paid-info row, with its root exposed as containerView through
 * LayoutContainer. Its bind() changes nothing, so the row shows its layout as inflated.
 */
package com.opentable.experience.transaction.summary

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer

class ExperienceSummaryPaidInfoViewHolder(override val containerView: View) :
    RecyclerView.ViewHolder(containerView),
    LayoutContainer {

    fun bind() {
        // Nothing to bind yet
    }
}
