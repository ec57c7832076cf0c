/*
 * Keeps a capped list of photo attachments and drives the view through picking, reviewing and
 * uploading them. Picking first checks the media-read permission and the cap. Picked URIs are
 * converted, merged with the current list, and sent to the view for details. updateAttachments
 * replaces the stored list, deduplicated by original-resolution URL, and hands the view the ones
 * not yet uploaded. The cap is 10 when captions are disabled, otherwise 4.
 */
package com.opentable.photoupload

import android.content.Intent
import android.net.Uri
import android.os.Build

import com.opentable.mvp.BasePresenter
import com.opentable.permissions.RuntimePermissionsManagerWrapper
import com.opentable.photoupload.models.Attachment

import timber.log.Timber

class SubmitAttachmentsPresenter(private val permissionChecker: RuntimePermissionsManagerWrapper,
                                 private val attachmentsHelper: AttachmentsHelper,
                                 val captionsDisabled: Boolean = false) : BasePresenter<SubmitAttachmentsContract.View>() {

    private val maxPhotos = if (captionsDisabled) 10 else 4
    var attachments = arrayListOf<Attachment>()

    fun processRequestedUris(uris: ArrayList<Uri>) {
        // The count is checked before duplicates are removed, so repeats still count: with 3 held,
        // 2 picked and a cap of 4, this errors even if one pick is already held.
        if (attachments.size + uris.size > maxPhotos) {
            view?.showTooManyFilesError()
            return
        }
        try {
            // Builds a new list and leaves attachments unchanged; only the view gets the merged
            // result.
            attachments
                    .plus(attachmentsHelper.convert(uris))
                    .distinctBy { it.originalResolutionUrl }
                    .toCollection(ArrayList())
                    .let { view?.gatherDetailsFor(it) }
        } catch (e: InvalidAttachmentsException) {
            view?.showFileSizeError()
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    fun processExistingAttachments() {
        view?.gatherDetailsFor(attachments)
    }

    fun getUrisFromIntent(data: Intent): ArrayList<Uri> = attachmentsHelper.extractUris(data)

    fun updateAttachments(newAttachments: ArrayList<Attachment>) {
        // Uses the same limit as maxPhotos.
        if (newAttachments.size > maxPhotos) {
            view?.showTooManyFilesError()
            return
        }
        // distinctBy keeps the first attachment for each URL.
        attachments = newAttachments.distinctBy { it.originalResolutionUrl }.toCollection(arrayListOf())

        attachments.filterNot { it.uploaded }
                .toCollection(arrayListOf())
                .also { view?.attachmentsToUpload(it) }
        view?.hideErrors()
        view?.displayAttachments(attachments)
    }

    fun onSelectPhotos() {
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            android.Manifest.permission.READ_MEDIA_IMAGES
        } else {
            android.Manifest.permission.READ_EXTERNAL_STORAGE
        }
        if (permissionChecker.hasPermission(permission)) {
            // At exactly maxPhotos, selection is blocked and the error is shown.
            if (attachments.size < maxPhotos) {
                view?.startSelectingAttachments()
            } else {
                view?.showTooManyFilesError()
            }
        } else {
            view?.requestPermissions()
        }
    }

    fun noAttachmentsRequested() {
        view?.hideErrors()
    }

}
