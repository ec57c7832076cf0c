/*
 * Feeds a RecyclerView grid with square thumbnails for a list of attachments, showing at most
 * maxDisplayed of them. The fragment builds it with a cell size in pixels and a tap callback, and
 * may swap the attachments list later. onCreateViewHolder sizes each cell, onBindViewHolder picks
 * the attachment and an overflow count, and ThumbnailViewHolder.bind loads the image and shows
 * that count on the last cell.
 */
package com.opentable.photoupload

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.opentable.R
import com.opentable.photoupload.models.Attachment
import com.opentable.ui.view.NetworkImageView

import kotlin.math.min

internal class SubmitAttachmentsAdapter(
    var attachments: ArrayList<Attachment>,
    private val maxWidth: Int,
    private val maxDisplayed: Int,
    private val thumbnailClickListener: (Int) -> Unit,
) :
    RecyclerView.Adapter<SubmitAttachmentsAdapter.ThumbnailViewHolder>() {
    class ThumbnailViewHolder(
        private val view: View,
        private val maxWidth: Int,
        val listener: (Int) -> Unit
    ) :
        RecyclerView.ViewHolder(view) {
        private val imageView: NetworkImageView = view.findViewById(R.id.image)
        private val overlay: TextView = view.findViewById(R.id.bigger_size_overlay)

        fun bind(attachment: Attachment, overlayCount: Int) {
            view.setOnClickListener {
                // adapterPosition is read when the tap happens, not at bind time, so the reported
                // index stays correct after items move.
                listener(adapterPosition)
            }
            imageView.setImageDimensions(maxWidth, maxWidth)
            imageView.setDefaultImageResId(R.drawable.placeholder_image)
            val imageUrl = attachment.getOptimalUrl(maxWidth)
            imageView.setImageUrl(imageUrl)
            // Holders are recycled, so the overlay must be hidden again in the else branch or a
            // reused cell would keep an old "+N".
            if (overlayCount > 0) {
                overlay.visibility = View.VISIBLE
                overlay.text = String.format("+%d", overlayCount)
            } else {
                overlay.visibility = View.GONE
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ThumbnailViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.submit_attachment_review_thumbnail, parent, false)
        // Both sides are set to maxWidth so every cell is a square matching the image dimensions
        // requested in bind.
        with(view) { layoutParams?.height = maxWidth }
        with(view) { layoutParams?.width = maxWidth }
        return ThumbnailViewHolder(view, maxWidth, thumbnailClickListener)
    }

    override fun getItemCount(): Int {
        return min(attachments.size, maxDisplayed)
    }

    override fun onBindViewHolder(
        holder: ThumbnailViewHolder,
        position: Int
    ) {
        val attachment = attachments[position]
        // Only the last visible cell gets a count. With 7 attachments and maxDisplayed 4,
        // itemCount is 4, so position 3 shows "+3". With 3 attachments, itemCount is 3, so
        // position 2 gets 3 - 3 = 0 and the overlay stays hidden.
        val showOverlay = position == itemCount - 1
        val overlayCount =
            if (showOverlay) {
                attachments.size - itemCount
            } else {
                0
            }
        holder.bind(attachment, overlayCount)
    }
}
