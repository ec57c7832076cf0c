/*
 * Callback contract a review screen uses to report changed attachments, viewed photos, updated
 * existing photos and edited form fields.
 */
package com.opentable.activities.review

import com.opentable.dataservices.mobilerest.model.restaurant.Photo
import com.opentable.photoupload.models.Attachment

interface ReviewFragmentAttachmentsListener {
    fun updatePhotosToBeUploaded(attachmentUrls: List<Attachment>)

    fun photosViewed()

    fun existingPhotosUpdated(photos: Array<Photo>)

    fun onFormChanged()
}
