/*
 * Shows a row of restaurant photos sized to a given content width, and can open a photo gallery, a
 * full photo grid or a document picker from it. The rid, photo list, width and total count come
 * from setData or from a restored state bundle. photoSegments splits the photos into single-photo
 * and 2x2 segments, first through arrangeSingleSegments and then arrangeMultiSegments, and
 * layoutPhotos builds one view per photo through getView. The segment limits are read from
 * resources in onActivityCreated, and layout runs only after they are set, either from setData or
 * from onResume. Picker results with request code 201 go to the attachment upload flow.
 */
package com.opentable.activities.restaurant.info

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.opentable.R
import com.opentable.activities.restaurant.RestaurantProfileActivity
import com.opentable.activities.restaurant.info.photogallery.PhotoGalleryActivity
import com.opentable.activities.restaurant.photogrid.PhotoGridActivity
import com.opentable.analytics.adapters.SubmitAttachmentsAnalyticsAdapter
import com.opentable.analytics.util.PhotoAnalyticsHelper
import com.opentable.dataservices.mobilerest.model.restaurant.Photo
import com.opentable.photoupload.service.onAttachmentsReceived
import com.opentable.photoupload.service.startEditingCaptionlessPhotos
import com.opentable.utils.SerializationUtils
import com.opentable.views.AttributedPhotoView
import kotlin.math.min

class PhotoHighlightFragment : Fragment() {
    /**
     * Get a list of segments that can be used for laying out the appropriate number of photos.
     */
    val photoSegments: List<PhotoSegment>
        get() {
            // Singles are placed first, and multi segments fill what is left of the segment budget
            // and the photos. With min 4, max 4 and 10 photos this gives SINGLE, SINGLE, MULTI,
            // MULTI, which holds 2 + 8 = 10 photos.
            val segments = ArrayList<PhotoSegment>()
            arrangeSingleSegments(minPhotoSegments, sightings.size, segments)
            arrangeMultiSegments(minPhotoSegments - segments.size, sightings.size - segments.size, segments)
            return segments
        }
    /**
     * Root view inflated in onCreateView. initViews and layoutPhotos look up their children
     * through requireView instead.
     */
    private var content: View? = null
    /**
     * Stays 0 until onActivityCreated, and callers treat 0 as "not ready to lay out".
     */
    private var minPhotoSegments = 0
    private var maxPhotoSegments = 0
    private var contentWidth = 0
    private var rid: String? = null
    private var totalPhotoCount = 0
    /**
     * Replaced wholesale by setData or initExtras, never edited in place. Photo positions and the
     * photo click lookup index into it.
     */
    private var sightings = ArrayList<Photo>()
    private val analyticsAdapter = SubmitAttachmentsAnalyticsAdapter()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        content = inflater.inflate(R.layout.fragment_photo, container, false)
        return content
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        minPhotoSegments = resources.getInteger(R.integer.restaurant_profile_reverse_sighting_min_count)
        maxPhotoSegments = resources.getInteger(R.integer.restaurant_profile_reverse_sighting_max_count)
        initExtras(savedInstanceState)
        initViews()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 201 is shared by the document picker below and the photo grid launch, so
        // any OK result with data is handled as picked attachments.
        if (requestCode == 201 && resultCode == Activity.RESULT_OK && data != null) {
            activity?.let {
                it.onAttachmentsReceived(
                        data,
                        {
                            requireActivity().startEditingCaptionlessPhotos(it)
                        },
                        {
                            Toast.makeText(requireActivity(), R.string.error_too_many_photos, Toast.LENGTH_SHORT).show()
                        }
                )
            }
            // Runs even when the fragment has no activity and onAttachmentsReceived is skipped.
            analyticsAdapter.trackPhotosSelected()
        } else if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            startSelectingFilesForUpload()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onResume() {
        super.onResume()
        // Both checks are needed. An empty list or unset limits would give no segments, and
        // layoutPhotos divides by the segment count.
        if (sightings.isNotEmpty() && minPhotoSegments > 0) {
            layoutPhotos()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The photo list is written to a file, and only the string returned by writeExtraToFile
        // goes in the bundle. initExtras reads it back through that string.
        outState.putString(STATE_SIGHTINGS_FILE, SerializationUtils.writeExtraToFile(sightings, SIGHTINGS_FILE))
        outState.putInt(STATE_CONTENT_WIDTH, contentWidth)
        outState.putString(STATE_RID, rid)
        outState.putInt(STATE_TOTAL_PHOTO_COUNT, totalPhotoCount)
    }

    /**
     * Does nothing on a fresh start. Then the fields stay at their defaults until setData is
     * called.
     */
    fun initExtras(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            // If the file read fails or yields something other than an ArrayList, the cast gives
            // null and the list falls back to empty, so no layout happens until new data arrives.
            @Suppress("UNCHECKED_CAST")
            sightings = SerializationUtils.readExtraFromFile(
                    savedInstanceState.getString(STATE_SIGHTINGS_FILE),
                    ArrayList::class.java
            ) as? ArrayList<Photo> ?: ArrayList()
            contentWidth = savedInstanceState.getInt(STATE_CONTENT_WIDTH)
            rid = savedInstanceState.getString(STATE_RID)
            totalPhotoCount = savedInstanceState.getInt(STATE_TOTAL_PHOTO_COUNT, 0)
        }
    }

    fun initViews() {
        // Clears any photo views left from an earlier layout before new data is laid out.
        requireView().findViewById<LinearLayout>(R.id.photo_container).removeAllViews()
        requireView().findViewById<TextView>(R.id.see_all_photos_button).setOnClickListener {
            // The button works only inside RestaurantProfileActivity with availability loaded.
            // Otherwise a tap does nothing. A missing name is passed as an empty string.
            val profileActivity = activity as? RestaurantProfileActivity
            profileActivity?.getAvailability()?.let {
                profileActivity.startActivityForResult(
                        PhotoGridActivity.start(
                                profileActivity,
                                sightings,
                                it.photoCount,
                                it.id,
                                it.name ?: "",
                                it.photoCategories
                        ),
                        201
                )
            }
        }
    }

    /**
     * rid and totalPhotoCount are always stored. Width and photos are stored only with a non-null
     * list. If this is called before onActivityCreated, minPhotoSegments is still 0 and onResume
     * does the layout.
     */
    fun setData(rid: String?, sightings: ArrayList<Photo>?, contentWidth: Int, totalPhotoCount: Int) {
        this.rid = rid
        this.totalPhotoCount = totalPhotoCount
        if (sightings != null) {
            this.sightings = sightings
            this.contentWidth = contentWidth
            if (minPhotoSegments > 0 && sightings.isNotEmpty()) {
                layoutPhotos()
            }
        }
    }

    fun layoutPhotos() {
        val segments = photoSegments
        val photosContainer = requireView().findViewById<LinearLayout>(R.id.photo_container)
        photosContainer.removeAllViews()
        val verticalMargin = resources.getDimensionPixelSize(R.dimen.photo_horizontal_margin)
        val totalVerticalPadding = resources.getDimensionPixelSize(R.dimen.module_padding)
        // Each segment gets an equal share of the width after padding on both sides. For example,
        // width 1000 with padding 20 and 4 segments gives (1000 - 40) / 4 = 240 px. The height is
        // capped by the dimension resource.
        val singlePhotoWidth = (contentWidth - totalVerticalPadding * 2) / segments.size
        val singlePhotoHeight = min(singlePhotoWidth, resources.getDimensionPixelSize(R.dimen.restaurant_profile_reverse_sighting_height))
        // A 2x2 cell is half the single size in each direction, for example 120 px wide for a 240
        // px segment.
        val multiPhotoWidth = singlePhotoWidth / PhotoSegment.MULTI.columnCount
        val multiPhotoHeight = singlePhotoHeight / PhotoSegment.MULTI.rowCount
        var photoSegmentCounter = 0
        var photoCounter = 0
        for (photoSegment in segments) {
            // The last segment gets no right margin, so the row does not end in a gap.
            val horizontalMargin = if (photoSegmentCounter < segments.size - 1) verticalMargin else 0
            // The counter check stops singles from being added once every photo is placed.
            if (photoSegment === PhotoSegment.SINGLE && photoCounter < sightings.size) {
                photosContainer.addView(
                        getView(
                                singlePhotoWidth,
                                singlePhotoHeight,
                                photoCounter,
                                horizontalMargin,
                                0
                        )
                        , singlePhotoWidth, singlePhotoHeight
                )
                photoCounter++
            } else if (photoSegment === PhotoSegment.MULTI) {
                val multiPhotoContainer = LinearLayout(activity)
                multiPhotoContainer.orientation = LinearLayout.VERTICAL
                for (iRow in 0 until PhotoSegment.MULTI.rowCount) {
                    // The last multi segment may hold fewer than four photos, for example 3 of 9.
                    // The row and column loops stop at the end of the list, leaving empty cells.
                    if (photoCounter >= sightings.size) {
                        break
                    }
                    val verticalMarginIfNotLastRow = if (iRow < PhotoSegment.MULTI.rowCount - 1) verticalMargin else 0
                    val rowContainer = LinearLayout(activity)
                    rowContainer.orientation = LinearLayout.HORIZONTAL
                    for (iColumn in 0 until PhotoSegment.MULTI.columnCount) {
                        if (photoCounter >= sightings.size) {
                            break
                        }
                        // A right margin of zero is used only for the last column of a multi
                        // segment that is also the last segment.
                        val isLastColumnOfLastMultiLayout = horizontalMargin == 0 && iColumn == PhotoSegment.MULTI.columnCount - 1
                        val rightMargin = if (isLastColumnOfLastMultiLayout) 0 else verticalMargin
                        rowContainer.addView(
                                getView(
                                        multiPhotoWidth,
                                        multiPhotoHeight,
                                        photoCounter,
                                        rightMargin,
                                        verticalMarginIfNotLastRow
                                )
                                , multiPhotoWidth, multiPhotoHeight)
                        photoCounter++
                    }
                    multiPhotoContainer.addView(rowContainer)
                }
                photosContainer.addView(multiPhotoContainer)
            }
            photoSegmentCounter++
        }
        val seeAllPhotosButton = requireView().findViewById<TextView>(R.id.see_all_photos_button)
        // Shown only when some photos did not fit into the segments, such as when a photo list is
        // longer than the segments can hold.
        seeAllPhotosButton.visibility = if (sightings.size > photoCounter) View.VISIBLE else View.GONE
    }

    /**
     * photoCounter is the index into sightings. Past the end of the list, an empty sized view with
     * margins is returned, with no image, tag or click handling.
     */
    fun getView(width: Int, height: Int, photoCounter: Int, rightMargin: Int, bottomMargin: Int): View {
        val attributedPhotoView = AttributedPhotoView(activity)
                .setWidth(width)
                .setHeight(height)
                .setRightMargin(rightMargin)
                .setBottomMargin(bottomMargin)

        if (sightings.size > photoCounter) {
            val photo = sightings[photoCounter]

            attributedPhotoView.setPhotoSource(photo.origin)
            attributedPhotoView.setOnClickListener(photoClickListener)
            // The tag holds the photo, which the click listener uses to find the photo's position
            // again.
            attributedPhotoView.tag = photo
            attributedPhotoView.setImageUrl(Photo.urlForSquareSize(photo, width))

            // Records a photo for analytics each time its view is built, so every relayout tracks
            // it again.
            PhotoAnalyticsHelper.track(photo)
        }
        return attributedPhotoView
    }

    private val photoClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            val photoView = v as AttributedPhotoView
            val bitmap = photoView.bitmap
            // Taps before the image bitmap has loaded do nothing, because the scale-up transition
            // needs the bitmap.
            if (bitmap != null) {
                val photo = photoView.tag as Photo
                // The photo is found by equality in the current list. If the list was replaced and
                // no longer holds it, the tap is ignored.
                val position = sightings.indexOf(photo)
                if (position >= 0) {
                    val intent = PhotoGalleryActivity.start(activity, rid, sightings, position, photo, totalPhotoCount, 0)
                    val options = ActivityOptionsCompat.makeThumbnailScaleUpAnimation(photoView, bitmap, 0, 0).toBundle()
                    activity?.let {
                        ContextCompat.startActivity(it, intent, options)
                    }
                }
            }
        }
    }

    /**
     * Each call adds one SINGLE. It stops when photos run out, or when more photos exist than
     * maxPhotoSegments and segmentsLeft has fallen to half of minPhotoSegments or below.
     * segmentsLeft shrinks by the total segment count so far, not by one. With min 4 and 10
     * photos, segmentsLeft goes 4, 3, 1, and two singles are added. With min 4, max 4 and 3
     * photos, the size check fails, so all three photos become singles.
     */
    fun arrangeSingleSegments(segmentsLeft: Int, photosLeft: Int, configuredSegments: MutableList<PhotoSegment>) {
        if (photosLeft <= 0) {
            return
        }
        // if we have too many photos
        if (segmentsLeft <= minPhotoSegments / 2 && sightings.size > maxPhotoSegments) {
            return
        }
        configuredSegments.add(PhotoSegment.SINGLE)
        arrangeSingleSegments(
                segmentsLeft - configuredSegments.size, photosLeft - PhotoSegment.SINGLE.numPhotos, configuredSegments)
    }

    fun arrangeMultiSegments(segmentsLeft: Int, photosLeft: Int, configuredSegments: MutableList<PhotoSegment>) {
        // Each step uses a SINGLE instead of a MULTI when the photos would not fill the remaining
        // segments and exactly one photo would be left over in a group of four. For example, 5
        // photos with 2 segments left gives SINGLE and then MULTI. The next budget is recomputed
        // from minPhotoSegments minus all segments placed so far.
        if (segmentsLeft <= 0 || photosLeft <= 0) { return }
        val photosToUse: Int
        // if we have more segments than photos, try to even things out
        if (photosLeft < segmentsLeft * PhotoSegment.MULTI.numPhotos &&
                photosLeft % PhotoSegment.MULTI.numPhotos == 1) {
            configuredSegments.add(PhotoSegment.SINGLE)
            photosToUse = PhotoSegment.SINGLE.numPhotos
        } else {
            configuredSegments.add(PhotoSegment.MULTI)
            photosToUse = PhotoSegment.MULTI.numPhotos
        }
        arrangeMultiSegments(minPhotoSegments - configuredSegments.size, photosLeft - photosToUse, configuredSegments)
    }

    enum class PhotoSegment(val rowCount: Int, val columnCount: Int) {
        SINGLE(1, 1),
        MULTI(2, 2);

        /**
         * SINGLE holds 1 photo and MULTI holds 4.
         */
        val numPhotos: Int
            get() = rowCount * columnCount
    }

    fun startSelectingFilesForUpload() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        intent.type = "image/*"

        val currentActivity: Activity? = activity
        // The picker starts only if some activity can handle the intent. Otherwise nothing
        // happens. The result comes back to this fragment under request code 201.
        if (currentActivity is Activity) {
            intent.resolveActivity(currentActivity.packageManager)?.also {
                startActivityForResult(intent, 201)
            }
        }
    }

    companion object {
        private const val STATE_SIGHTINGS_FILE = "sightingsFile"
        private const val STATE_CONTENT_WIDTH = "contentWidth"
        private const val STATE_RID = "rid"
        private const val STATE_TOTAL_PHOTO_COUNT = "totalPhotoCount"
        private const val SIGHTINGS_FILE = "PhotoHighlightFragmentSightings"
    }
}
