/*
 * The photo list arrives as a parcelable extra and is stored in a field that the inline adapter
 * reads. Column count comes from a resource, and the tile size is the screen width divided by it.
 * Each tile is a NetworkImageView. It loads a square URL for that size through the shared image
 * loader. A tap starts the gallery with the restaurant id, the full list, the tapped position and
 * the total count.
 */
package com.opentable.activities.restaurant.photogrid

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.toolbox.NetworkImageView
import com.opentable.R
import com.opentable.activities.BaseActivity
import com.opentable.activities.restaurant.info.photogallery.PhotoGalleryActivity
import com.opentable.dataservices.DataService
import com.opentable.dataservices.mobilerest.model.restaurant.Photo

/**
 * All of a restaurant's (or a review's) photos as a grid of square thumbnails; a tap opens the
 * gallery at that photo.
 */
class PhotoGridActivity : BaseActivity() {

    /**
     * Filled from the intent in onCreate; empty when the extra is missing.
     */
    private var photos: ArrayList<Photo> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_grid)
        photos = intent.getParcelableArrayListExtra<Photo>(EXTRA_PHOTOS) ?: ArrayList()
        // The count may exceed the photos passed. Example: an extra of 40 with 12 photos gives 40;
        // no extra with 12 photos gives 12.
        val total = maxOf(intent.getIntExtra(EXTRA_TOTAL_COUNT, 0), photos.size)
        // A non-empty restaurant name is the title; otherwise the plural photo-count title is used
        // with total.
        setActionBarTitle(
            intent.getStringExtra(EXTRA_RESTAURANT_NAME)?.takeIf { it.isNotEmpty() }
                ?: resources.getQuantityString(R.plurals.photo_grid_title, total, total)
        )

        val columns = resources.getInteger(R.integer.photo_grid_columns)
        // Example: 1080 px wide with 3 columns gives 360 px tiles; the same size is asked of the
        // photo URL.
        val tile = resources.displayMetrics.widthPixels / columns
        findViewById<RecyclerView>(R.id.photo_grid).apply {
            layoutManager = GridLayoutManager(context, columns)
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun getItemCount() = photos.size

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                    object : RecyclerView.ViewHolder(NetworkImageView(parent.context).apply {
                        layoutParams = ViewGroup.LayoutParams(tile, tile)
                    }) {}

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    (holder.itemView as NetworkImageView).apply {
                        setImageUrl(Photo.urlForSquareSize(photos[position], tile), DataService.getInstance().imageLoader)
                        setOnClickListener {
                            // Position is read from the holder at tap time, not captured at bind.
                            // The restaurant id is read from the intent with a default of 0 and
                            // passed as text.
                            startActivity(PhotoGalleryActivity.start(this@PhotoGridActivity,
                                intent.getIntExtra(EXTRA_RID, 0).toString(), photos, holder.adapterPosition,
                                null, total))
                        }
                    }
                }
            }
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // The toolbar's navigation button closes this screen.
        toolbar?.setNavigationOnClickListener { finish() }
    }

    companion object {
        const val EXTRA_PHOTOS = "photos"
        const val EXTRA_TOTAL_COUNT = "totalCount"
        const val EXTRA_RID = "rid"
        const val EXTRA_RESTAURANT_NAME = "restaurantName"
        const val EXTRA_PHOTO_CATEGORIES = "photoCategories"

        @JvmStatic
        @JvmOverloads
        fun start(
            context: Context?,
            photos: List<Photo>,
            totalCount: Int,
            rid: Int,
            restaurantName: String = "",
            photoCategories: List<String>? = null
        ): Intent = Intent(context, PhotoGridActivity::class.java).apply {
            // Intent extras take only ArrayList, so the list is copied into one; categories are
            // put only when given.
            putParcelableArrayListExtra(EXTRA_PHOTOS, ArrayList(photos))
            putExtra(EXTRA_TOTAL_COUNT, totalCount)
            putExtra(EXTRA_RID, rid)
            putExtra(EXTRA_RESTAURANT_NAME, restaurantName)
            photoCategories?.let { putStringArrayListExtra(EXTRA_PHOTO_CATEGORIES, ArrayList(it)) }
        }
    }
}
