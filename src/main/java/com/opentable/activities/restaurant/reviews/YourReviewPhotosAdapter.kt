/*
 * At most columnCount square tiles are shown, each tileWidth pixels on a side. The last tile gets
 * a "+n" overlay when photos overflow the row. Taps go to the Listener set through
 * setThumbnailClickListener. A tap on the overlay tile calls onOverlayClicked; any other tap calls
 * onThumbnailClicked.
 */
package com.opentable.activities.restaurant.reviews

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.toolbox.NetworkImageView
import com.opentable.R
import com.opentable.dataservices.DataService
import com.opentable.dataservices.mobilerest.model.restaurant.Photo

/**
 * A review's photos as one row of square tiles. When there are more photos than columns the last
 * tile carries "+n" for the rest; tapping it asks for all of them, tapping another tile for that
 * photo.
 */
class YourReviewPhotosAdapter(
    photos: ArrayList<Photo>,
    private val tileWidth: Int,
    private val columnCount: Int
) : RecyclerView.Adapter<YourReviewPhotosAdapter.TileHolder>() {

    /**
     * Readable from outside but replaced only through setPhotos.
     */
    var photos: ArrayList<Photo> = photos
        private set
    private var listener: Listener? = null

    fun setPhotos(photos: ArrayList<Photo>) {
        this.photos = photos
    }

    fun setThumbnailClickListener(listener: Listener) {
        this.listener = listener
    }

    /** Photos beyond the row, counted on its last tile. */
    private val hiddenCount: Int
        get() = if (photos.size > columnCount) photos.size - columnCount + 1 else 0

    /**
     * Fewer photos than columns gives one tile per photo and no overlay.
     */
    override fun getItemCount() = minOf(photos.size, columnCount)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TileHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.review_photo_tile, parent, false).apply {
            // The size from inflation is replaced so each tile is a tileWidth square.
            layoutParams = layoutParams.apply {
                width = tileWidth
                height = tileWidth
            }
        }
    )

    override fun onBindViewHolder(holder: TileHolder, position: Int) {
        holder.image.setImageUrl(Photo.urlForSquareSize(photos[position], tileWidth), DataService.getInstance().imageLoader)
        // hiddenCount includes the covered last tile's own photo. Example: 7 photos, 4 columns: 4
        // tiles, and the last shows 7 - 4 + 1 = 4. With exactly 4 photos hiddenCount is 0 and
        // there is no overlay.
        val overlay = position == itemCount - 1 && hiddenCount > 0
        holder.overlay.visibility = if (overlay) View.VISIBLE else View.GONE
        // The text is set on every bind; visibility alone decides whether it shows.
        holder.overlay.text = holder.itemView.context.getString(R.string.review_photos_more, hiddenCount)
        holder.itemView.setOnClickListener {
            // Both callbacks receive the tile position; the overlay tile sits at columnCount - 1.
            if (overlay) listener?.onOverlayClicked(position) else listener?.onThumbnailClicked(position)
        }
    }

    class TileHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: NetworkImageView = view.findViewById(R.id.review_photo_image)
        val overlay: TextView = view.findViewById(R.id.review_photo_overlay)
    }

    interface Listener {
        fun onThumbnailClicked(position: Int)
        fun onOverlayClicked(position: Int)
    }
}
