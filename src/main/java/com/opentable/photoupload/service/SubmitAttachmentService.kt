/*
 * Runs photo uploads as queued background work. The companion builds the work intent from a review
 * or a restaurant id, and schedule enqueues it. onHandleWork then reads each attachment not yet
 * uploaded from its content uri, posts it as base64 JSON with the account's token when one is
 * found, and requeues only the failures with a higher retry count. The Activity extensions feed
 * it: onAttachmentsReceived caps and converts picked images, and startEditingCaptionlessPhotos
 * opens the details screen. handleSubmitAttachmentDetailsResult schedules what that screen
 * returns, starting at a retry count of 0.
 */
package com.opentable.photoupload.service

import android.accounts.AccountManager
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.widget.Toast
import androidx.core.app.JobIntentService
import com.google.gson.JsonObject
import com.opentable.Constants
import com.opentable.R
import com.opentable.accountmanager.LoginManager
import com.opentable.analytics.adapters.AttachmentsAnalyticsAdapter
import com.opentable.dataservices.mobilerest.model.Review
import com.opentable.helpers.DomainHelper
import com.opentable.helpers.UserDetailManager
import com.opentable.photoupload.AttachmentsHelper
import com.opentable.photoupload.InvalidAttachmentsException
import com.opentable.photoupload.details.SubmitAttachmentDetailsActivity
import com.opentable.photoupload.models.Attachment
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import timber.log.Timber
import java.io.IOException

/**
 * Uploads photos in the background, for a review just submitted or for a restaurant's gallery: each
 * picked image is read and sent with its caption; those that fail are tried again, up to
 * [MAX_RETRIES] times.
 */
class SubmitAttachmentService : JobIntentService() {

    /**
     * Runs on JobIntentService's background thread, so the blocking reads and network calls below
     * stay off the main thread.
     */
    public override fun onHandleWork(intent: Intent) {
        // Without an attachments extra there is nothing to send, and the work ends without
        // scheduling a retry.
        val attachments = intent.getParcelableArrayListExtra<Attachment>(EXTRA_ATTACHMENTS) ?: return
        // 0 when the extra is missing; it fills the restaurant segment of the upload url.
        val rid = intent.getIntExtra(EXTRA_RID, 0)
        // Null for a gallery upload, since only startUploadForReview adds it; the body's review
        // fields are then null.
        val review = intent.getParcelableExtra<Review>(EXTRA_REVIEW)
        val failed = ArrayList<Attachment>()
        // Each attachment has its own try, so one failed photo doesn't stop the others, and
        // attachments already marked uploaded are skipped.
        for (attachment in attachments.filterNot { it.uploaded }) {
            try {
                upload(attachment, rid, review, intent.getStringExtra(EXTRA_GPID))
            } catch (e: IOException) {
                Timber.e(e, "photo upload for %s failed", intent.getStringExtra(EXTRA_RESTAURANT_NAME))
                // Only failures go into the next round, so photos that went through aren't sent
                // twice.
                failed.add(attachment)
            }
        }
        val retryCount = intent.getIntExtra(EXTRA_RETRY_COUNT, 0)
        // Example: a run at count 0 with one failure requeues it at count 1, runs at 1 and 2 can
        // requeue again, and a run at 3 drops what still fails, so a photo gets at most four
        // attempts.
        if (failed.isNotEmpty() && retryCount < MAX_RETRIES) {
            // Copies the incoming intent so rid, review, name and gpid carry over; only the list
            // and the count are replaced.
            schedule(this, Intent(intent)
                .putParcelableArrayListExtra(EXTRA_ATTACHMENTS, failed)
                .putExtra(EXTRA_RETRY_COUNT, retryCount + 1))
        }
    }

    /**
     * Throws IOException when the content can't be read or the server answers with a non-success
     * code, which onHandleWork turns into a retry.
     */
    private fun upload(attachment: Attachment, rid: Int, review: Review?, gpid: String?) {
        // The whole image is read into memory before it is encoded; a null stream from the
        // resolver counts as a failure.
        val bytes = contentResolver.openInputStream(Uri.parse(attachment.originalResolutionUrl))
            ?.use { it.readBytes() } ?: throw IOException("${attachment.originalResolutionUrl} can't be read")
        val body = JsonObject().apply {
            addProperty("caption", attachment.caption)
            addProperty("gpid", gpid)
            addProperty("reviewId", review?.id)
            addProperty("confirmationNumber", review?.confirmationNumber)
            // NO_WRAP keeps the base64 on one line, without the line breaks Base64.DEFAULT
            // inserts.
            addProperty("image", Base64.encodeToString(bytes, Base64.NO_WRAP))
        }
        // Example: rid 42 gives <host>/api/v1/restaurant/42/photos; the Authorization header is
        // left out when userToken is null.
        val request = Request.Builder()
            .url(String.format(UPLOAD_URL, DomainHelper.getMobileRestHost(), rid))
            .header("Accept", "application/json")
            .apply { userToken()?.let { header("Authorization", "Bearer $it") } }
            .post(RequestBody.create(MediaType.parse("application/json"), body.toString()))
            .build()
        // use closes the response; any code outside 200 to 299 becomes an IOException, so the
        // attachment is queued for retry.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("upload answered ${response.code()}")
        }
    }

    /**
     * Null when no account is signed in or no token is cached; peekAuthToken only reads the cache
     * and never asks for a new token.
     */
    private fun userToken(): String? = LoginManager.getAccount()?.let {
        AccountManager.get(this).peekAuthToken(it, Constants.ACCOUNT_MANAGER_ACCOUNT_TYPE)
    }

    companion object {
        /**
         * All enqueued uploads share this one job id.
         */
        private const val JOB_ID = 5101
        private const val UPLOAD_URL = "%s/api/v1/restaurant/%d/photos"
        const val MAX_RETRIES = 3
        /** The most photos a diner adds to a restaurant's gallery at once. */
        const val MAX_CAPTIONLESS_PHOTOS = 10
        /**
         * startEditingCaptionlessPhotos passes this code both into the details screen's intent and
         * to startActivityForResult.
         */
        const val REQUEST_CAPTIONLESS_DETAILS = 202
        /**
         * Keys shared by the two builders and onHandleWork; a retry intent keeps them because it
         * is a copy.
         */
        private const val EXTRA_ATTACHMENTS = "attachments"
        private const val EXTRA_REVIEW = "review"
        private const val EXTRA_RID = "rid"
        private const val EXTRA_RESTAURANT_NAME = "restaurantName"
        private const val EXTRA_GPID = "gpid"
        private const val EXTRA_RETRY_COUNT = "retryCount"
        /**
         * One OkHttpClient for all uploads, built on first use.
         */
        private val client by lazy { OkHttpClient() }

        /** The upload of a submitted review's new photos, for [schedule]. */
        @JvmStatic
        fun startUploadForReview(context: Context, review: Review, attachments: ArrayList<Attachment>,
                                 restaurantName: String?, gpid: String?, retryCount: Int): Intent =
            startUpload(context, review.restaurantId, attachments, restaurantName, gpid, retryCount)
                .putExtra(EXTRA_REVIEW, review)

        /** The upload of photos for a restaurant's gallery, for [schedule]. */
        @JvmStatic
        fun startUpload(context: Context, rid: Int, attachments: ArrayList<Attachment>,
                        restaurantName: String?, gpid: String?, retryCount: Int): Intent =
            Intent(context, SubmitAttachmentService::class.java)
                .putParcelableArrayListExtra(EXTRA_ATTACHMENTS, attachments)
                .putExtra(EXTRA_RID, rid)
                .putExtra(EXTRA_RESTAURANT_NAME, restaurantName)
                .putExtra(EXTRA_GPID, gpid)
                .putExtra(EXTRA_RETRY_COUNT, retryCount)

        @JvmStatic
        fun schedule(context: Context, intent: Intent) {
            // Only queues the intent; the upload runs when the system starts the work.
            enqueueWork(context, SubmitAttachmentService::class.java, JOB_ID, intent)
        }

        /**
         * Counts the photos and the captioned ones; three photos with one non-empty caption give 3
         * and 1.
         */
        @JvmStatic
        fun getAnalyticsData(review: Review, rid: Int, attachments: List<Attachment>, gpid: String?) =
            AttachmentsAnalyticsAdapter.Data(review.id, rid, gpid, review.reservationId, attachments.size,
                attachments.count { !it.caption.isNullOrEmpty() })
    }
}

/**
 * Takes the images picked for a restaurant's gallery: too many call [onTooMany]; a file too large
 * is refused with its message; else [onAttachments] gets them.
 */
fun Activity.onAttachmentsReceived(data: Intent, onAttachments: (ArrayList<Attachment>) -> Unit, onTooMany: () -> Unit) {
    val helper = AttachmentsHelper(this)
    val uris = helper.extractUris(data)
    // An 11-image pick is rejected whole before any image is converted; exactly 10 passes.
    if (uris.size > SubmitAttachmentService.MAX_CAPTIONLESS_PHOTOS) {
        onTooMany()
        return
    }
    try {
        // When convert throws for a file that is too large, onAttachments is not called for any of
        // the picks.
        onAttachments(ArrayList(helper.convert(uris)))
    } catch (e: InvalidAttachmentsException) {
        Toast.makeText(this, R.string.upload_file_too_large, Toast.LENGTH_SHORT).show()
    }
}

/** Opens the picked gallery photos for a last look (no captions); the result comes back as 202. */
fun Activity.startEditingCaptionlessPhotos(attachments: ArrayList<Attachment>) {
    startActivityForResult(
        SubmitAttachmentDetailsActivity.start(this, attachments, SubmitAttachmentService.REQUEST_CAPTIONLESS_DETAILS, true),
        SubmitAttachmentService.REQUEST_CAPTIONLESS_DETAILS
    )
}

/** Uploads the gallery photos that the details screen handed back. */
fun Activity.handleSubmitAttachmentDetailsResult(data: Intent, restaurantId: Int, restaurantName: String?) {
    // Reads the details screen's own extra key, not the service's.
    val attachments = data.getParcelableArrayListExtra<Attachment>(SubmitAttachmentDetailsActivity.EXTRA_ATTACHMENTS)
    // Nothing is scheduled when the screen hands back no photos.
    if (attachments.isNullOrEmpty()) return
    // Starts at retry count 0, with the gpid of the user held by UserDetailManager.
    SubmitAttachmentService.schedule(this, SubmitAttachmentService.startUpload(this, restaurantId, attachments,
        restaurantName, UserDetailManager.get().user.gpid, 0))
}
