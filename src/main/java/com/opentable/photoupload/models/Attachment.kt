package com.opentable.photoupload.models

import android.os.Parcelable
import com.opentable.dataservices.mobilerest.model.restaurant.Photo
import kotlinx.android.parcel.Parcelize

/**
 * A photo attached to a review or picked for a restaurant: either one already uploaded (with its
 * served sizes) or a picked image not yet sent, known by its content uri.
 */
@Parcelize
data class Attachment(
    val originalResolutionUrl: String,
    var caption: String? = null,
    val uploaded: Boolean = false,
    val photo: Photo? = null
) : Parcelable {

    /** An uploaded photo; its widest size stands for the original. */
    constructor(photo: Photo) : this(
        Photo.urlForSize(photo, Int.MAX_VALUE, false) ?: "",
        photo.caption,
        true,
        photo
    )

    /** The url to draw it [width] pixels wide: a served size that fits, else the original. */
    fun getOptimalUrl(width: Int): String =
        photo?.let { Photo.urlForSquareSize(it, width) ?: Photo.urlForSize(it, width, false) }
            ?: originalResolutionUrl

    companion object {
        /** The review's photo for an uploaded attachment, with the caption given to it. */
        @JvmStatic
        fun convertToPhoto(attachment: Attachment): Photo =
            Photo(attachment.photo?.id, attachment.photo?.rid, attachment.caption, attachment.photo?.sizes)
    }
}
