/*
 * Declares what a photo-selection screen must answer to: permission and picker requests, showing
 * or handing on attachment lists, and showing or hiding errors.
 */
package com.opentable.photoupload

import com.opentable.photoupload.models.Attachment

interface SubmitAttachmentsContract {
    interface View {
        fun requestPermissions()
        fun displayAttachments(attachments: ArrayList<Attachment>)
        fun attachmentsToUpload(attachments: ArrayList<Attachment>)
        fun startSelectingAttachments()
        fun gatherDetailsFor(attachments: ArrayList<Attachment>)
        fun showFileSizeError()
        fun showTooManyFilesError()
        fun hideErrors()
    }
}
