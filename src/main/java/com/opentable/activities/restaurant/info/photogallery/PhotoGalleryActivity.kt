/*
 * Reads the photo list, the start position and the total count from the intent, then shows the
 * photos in a ViewPager whose pages are NetworkImageViews loaded at screen width. Both the
 * page-change listener and onCreate call showPosition, which writes the 1-based counter and the
 * caption for the current page. The static start method builds the intent and, when a given photo
 * is in the list, starts at that photo's page.
 */
package com.opentable.activities.restaurant.info.photogallery

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.android.volley.toolbox.NetworkImageView
import com.opentable.R
import com.opentable.activities.BaseActivity
import com.opentable.dataservices.DataService
import com.opentable.dataservices.mobilerest.model.restaurant.Photo

/**
 * A restaurant's (or a review's) photos one at a time, full screen, swiped through from the one
 * tapped; the caption and "n of total" under each.
 */
class PhotoGalleryActivity : BaseActivity() {

    /**
     * Replaced in onCreate before the pager adapter reads it.
     */
    private var photos: ArrayList<Photo> = ArrayList()
    private var totalCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_gallery)

        photos = intent.getParcelableArrayListExtra<Photo>(EXTRA_PHOTOS) ?: ArrayList()
        // Never below the number of photos given: with 12 photos and a total of 40, page three
        // shows "3 of 40"; with a total of 0 it shows "3 of 12".
        totalCount = maxOf(intent.getIntExtra(EXTRA_TOTAL_COUNT, 0), photos.size)
        val pager = findViewById<ViewPager>(R.id.photo_gallery_pager)
        pager.adapter = GalleryAdapter()
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = showPosition(position)
        })
        // Clamped to an existing page; with no photos it is 0.
        val position = intent.getIntExtra(EXTRA_POSITION, 0).coerceIn(0, maxOf(0, photos.size - 1))
        pager.currentItem = position
        // Setting the page that is already current fires no page-selected event, so the first
        // page's labels are set here.
        showPosition(position)
    }

    fun showPosition(position: Int) {
        findViewById<TextView>(R.id.photo_gallery_position).text =
            getString(R.string.photo_gallery_position, position + 1, totalCount)
        // The caption is empty when the photo has none or the list is empty.
        findViewById<TextView>(R.id.photo_gallery_caption).text = photos.getOrNull(position)?.caption ?: ""
    }

    private inner class GalleryAdapter : PagerAdapter() {
        override fun getCount() = photos.size

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val image = NetworkImageView(container.context)
            // Each image is fetched at the screen's pixel width.
            val width = resources.displayMetrics.widthPixels
            image.setImageUrl(Photo.urlForSize(photos[position], width, false), DataService.getInstance().imageLoader)
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return image
        }

        /**
         * Removes the same view that instantiateItem added.
         */
        override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)

        /**
         * The page object is the view itself, so an identity check is enough.
         */
        override fun isViewFromObject(view: View, item: Any) = view === item
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // The toolbar's navigation icon closes the gallery.
        toolbar?.setNavigationOnClickListener { finish() }
    }

    companion object {
        const val EXTRA_RID = "rid"
        const val EXTRA_PHOTOS = "photos"
        const val EXTRA_POSITION = "position"
        const val EXTRA_TOTAL_COUNT = "totalCount"

        /**
         * The photos, opened at [position]; [totalCount] is how many the restaurant has in all (the
         * photos given may be the first of them).
         */
        @JvmStatic
        @JvmOverloads
        fun start(
            context: Context?,
            rid: String?,
            photos: List<Photo>?,
            position: Int,
            photo: Photo? = null,
            totalCount: Int = photos?.size ?: 0,
            offset: Int = 0
        ): Intent = Intent(context, PhotoGalleryActivity::class.java).apply {
            putExtra(EXTRA_RID, rid)
            // A null list becomes an empty one.
            putParcelableArrayListExtra(EXTRA_PHOTOS, ArrayList(photos ?: emptyList()))
            // A photo found in the list wins; otherwise the page is position plus offset. A photo
            // at index 5 gives 5; an absent photo with position 2 and offset 10 gives 12, which
            // onCreate clamps to the last page if the list is shorter.
            putExtra(EXTRA_POSITION, photo?.let { photos?.indexOf(it)?.takeIf { i -> i >= 0 } } ?: (position + offset))
            putExtra(EXTRA_TOTAL_COUNT, totalCount)
        }
    }
}
