/*
 * Shows the photos chosen for a review as a thumbnail grid and acts as the View for
 * SubmitAttachmentsPresenter. The add button goes to the presenter, which calls back through the
 * contract methods. The system picker's URIs get persistable read grants and go to
 * processRequestedUris, and the details screen (request code 200) sends edited attachments back to
 * updateAttachments. The same attachment list is shared by the adapter and the presenter, and it
 * is saved and restored under EXTRA_ATTACHMENTS. Changes are passed on to the hosting activity
 * when it implements ReviewFragmentAttachmentsListener.
 */
package com.opentable.photoupload

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.opentable.R
import com.opentable.activities.restaurant.info.GridDividers
import com.opentable.activities.review.ReviewFragmentAttachmentsListener
import com.opentable.helpers.AlertHelper
import com.opentable.mvp.MVPFragment
import com.opentable.permissions.RuntimePermissionsManagerWrapper
import com.opentable.photoupload.details.SubmitAttachmentDetailsActivity
import com.opentable.photoupload.models.Attachment
import com.opentable.ui.view.TextViewWithIcon

/** The activity the fragment is attached to, which the parent callbacks go to. */
private val Fragment.lifecycleActivity get() = activity

class SubmitAttachmentsFragment : MVPFragment<SubmitAttachmentsPresenter>(), SubmitAttachmentsContract.View {
    private var photosAdapter: SubmitAttachmentsAdapter? = null
    /**
     * Sets both the grid's column count and how many thumbnails show before the "+N" overlay, and
     * it appears in the too-many-files message.
     */
    private var maxAttachmentsToDisplay = DEFAULT_ATTACHMENTS_TO_DISPLAY

    companion object {
        @JvmField
        val TAG: String = SubmitAttachmentsFragment::class.java.simpleName

        /**
         * Builds the fragment with its starting selection and caption flag in its arguments, which
         * onCreateView and instantiatePresenter read.
         */
        @JvmStatic
        fun start(attachments: ArrayList<Attachment>, captionsDisabled: Boolean): SubmitAttachmentsFragment {
            return SubmitAttachmentsFragment().apply {
                arguments =
                    Bundle().apply {
                        putParcelableArrayList(EXTRA_ATTACHMENTS, attachments)
                        putBoolean(EXTRA_CAPTIONS_DISABLED, captionsDisabled)
                    }
            }
        }

        private const val PERMISSION_REQUEST_CODE = 10
        private const val DEFAULT_ATTACHMENTS_TO_DISPLAY = 4
        const val EXTRA_ATTACHMENTS = "AttachmentsToUpload"
        const val EXTRA_CAPTIONS_DISABLED = "CaptionsDisabled"
    }

    override fun instantiatePresenter(): SubmitAttachmentsPresenter {
        return SubmitAttachmentsPresenter(
            RuntimePermissionsManagerWrapper(),
            AttachmentsHelper(activity?.applicationContext),
            arguments?.getBoolean(EXTRA_CAPTIONS_DISABLED, false) ?: false
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        maxAttachmentsToDisplay = resources.getInteger(R.integer.mobile_max_file_upload_count)
        // A saved state takes precedence over the arguments, so the current selection survives
        // recreation rather than resetting to the starting list.
        val savedState = savedInstanceState ?: arguments
        val selectedAttachments =
            savedState?.getParcelableArrayList<Attachment>(EXTRA_ATTACHMENTS) ?: arrayListOf<Attachment>()
        // Without captions, more thumbnails fit in a row
        if (arguments?.getBoolean(EXTRA_CAPTIONS_DISABLED, false) == true) {
            maxAttachmentsToDisplay = 10
        }
        // Each cell gets an equal share of the screen width, e.g. 1080 px / 4 = 270 px, or 108 px
        // when captions are disabled and 10 columns are used.
        val maxWidth = getScreenWidth() / maxAttachmentsToDisplay
        photosAdapter =
            SubmitAttachmentsAdapter(
                selectedAttachments,
                maxWidth,
                maxAttachmentsToDisplay,
            ) {
                onThumbnailClicked()
            }
        // The presenter gets the same list instance the adapter holds, so both start from one
        // selection.
        presenter?.attachments = selectedAttachments
        return inflater.inflate(R.layout.fragment_submit_attachments, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        initViews()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the presenter's list, which onCreateView restores ahead of the arguments.
        outState.putParcelableArrayList(EXTRA_ATTACHMENTS, presenter?.attachments)
    }

    fun getScreenWidth(): Int {
        val metrics = DisplayMetrics()
        // If there is no activity, the metrics keep their default width of 0, which makes every
        // cell 0 px wide.
        activity?.windowManager?.defaultDisplay?.getMetrics(metrics)
        return metrics.widthPixels
    }

    fun initViews() {
        // The divider is built with the same column count as the GridLayoutManager so spacing
        // lines up with the columns.
        val itemDecoration =
            GridDividers(
                resources.getDimensionPixelSize(R.dimen.grid_divider_size),
                maxAttachmentsToDisplay
            )
        requireView().findViewById<RecyclerView>(R.id.photos_recycler_view).addItemDecoration(itemDecoration)
        with(requireView().findViewById<RecyclerView>(R.id.photos_recycler_view)) {
            layoutManager = GridLayoutManager(activity, maxAttachmentsToDisplay)
            adapter = photosAdapter
        }
        requireView().findViewById<TextViewWithIcon>(R.id.add_photos_button).setOnClickListener {
            presenter?.onSelectPhotos()
        }
        // The error line starts hidden and only appears through showError.
        requireView().findViewById<TextView>(R.id.photos_error_view).visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        // Resets the button label on each resume.
        requireView().findViewById<TextViewWithIcon>(R.id.add_photos_button).setText(R.string.add_photos)
    }

    override fun startSelectingAttachments() {
        @Suppress("InlinedApi")
        val pickerIntent =
            Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                type = "image/*"
            }

        // Returns early if detached. The picker launches only if some app can handle the intent;
        // otherwise nothing happens.
        if (pickerIntent.resolveActivity(activity?.packageManager ?: return) != null) {
            // Request code 0 is handled by the non-200 branch of onActivityResult. URIs from
            // ACTION_OPEN_DOCUMENT can take persistable read grants, which that branch does so the
            // images stay readable later.
            startActivityForResult(pickerIntent, 0)
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null result, e.g. a cancelled picker, is reported as no attachments requested.
        if (data != null) {
            // 200 is the request code of the attachment details screen
            if (requestCode == 200) {
                val attachments =
                    data.getParcelableArrayListExtra<Attachment>(EXTRA_ATTACHMENTS)
                        ?: arrayListOf()
                // The returned attachments' originalResolutionUrl values are parsed as content
                // URIs and their read grants made persistent before the presenter gets the list.
                attachments.forEach { attachment ->
                    val attachmentUri = Uri.parse(attachment.originalResolutionUrl)
                    context?.contentResolver?.takePersistableUriPermission(attachmentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                onEditAttachments(attachments)
            } else {
                // Any request code other than 200 is treated as a picker result and turned into a
                // list of URIs by the presenter.
                val attachments = (presenter as SubmitAttachmentsPresenter).getUrisFromIntent(data)
                attachments.forEach { uri ->
                    context?.contentResolver?.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                presenter?.processRequestedUris(attachments)
            }
        } else {
            presenter.noAttachmentsRequested()
        }
    }

    fun onEditAttachments(attachments: ArrayList<Attachment>) {
        presenter?.updateAttachments(attachments)
    }

    override fun gatherDetailsFor(attachments: ArrayList<Attachment>) {
        activity?.let { activity ->
            startActivityForResult(
                SubmitAttachmentDetailsActivity.start(activity, attachments, 200),
                200
            )
        }
    }

    /**
     * Replaces the adapter's list and redraws the whole grid, then tells the parent activity.
     */
    override fun displayAttachments(attachments: ArrayList<Attachment>) {
        photosAdapter?.apply {
            this.attachments = attachments
            notifyDataSetChanged()
        }
        notifyParentOfUpdatedAttachments(attachments)
    }

    fun showError(message: String) {
        requireView().findViewById<TextView>(R.id.photos_error_view).apply {
            text = message
            visibility = View.VISIBLE
        }
    }

    override fun showFileSizeError() {
        showError(getString(R.string.upload_file_too_large))
    }

    override fun showTooManyFilesError() {
        val errorMessageTemplate =
            if (presenter.captionsDisabled) {
                R.string.error_files_number_no_description
            } else {
                R.string.error_files_number
            }
        // The count in the message is maxAttachmentsToDisplay, so it matches the number of
        // thumbnails the grid shows.
        showError(getString(errorMessageTemplate, maxAttachmentsToDisplay))
    }

    override fun hideErrors() {
        requireView().findViewById<TextView>(R.id.photos_error_view).visibility = View.GONE
    }

    /**
     * The tapped index from the adapter is ignored; any thumbnail tap tells the parent and asks
     * the presenter to process the existing attachments.
     */
    fun onThumbnailClicked() {
        notifyParentOfAttachmentsBeingViewed()
        presenter?.processExistingAttachments()
    }

    fun notifyParentOfAttachmentsBeingViewed() {
        (lifecycleActivity as? ReviewFragmentAttachmentsListener)?.photosViewed()
    }

    /**
     * Implements the contract's no-argument method; the Fragment overload taking an array and a
     * code is the one used in requestStoragePermission. API level 33 and above use
     * READ_MEDIA_IMAGES, older ones READ_EXTERNAL_STORAGE.
     */
    override fun requestPermissions() {
        val permission =
            if (Build.VERSION.SDK_INT >= 33) {
                Manifest.permission.READ_MEDIA_IMAGES
            } else {
                Manifest.permission.READ_EXTERNAL_STORAGE
            }

        // When the system says a rationale should be shown, the dialog's button makes the actual
        // request; otherwise the request goes out at once.
        if (activity?.let { ActivityCompat.shouldShowRequestPermissionRationale(it, permission) } == true) {
            showRationaleDialog()
        } else {
            requestStoragePermission()
        }
    }

    fun requestStoragePermission() {
        requestPermissions(
            arrayOf(
                if (Build.VERSION.SDK_INT >= 33) {
                    Manifest.permission.READ_MEDIA_IMAGES
                } else {
                    Manifest.permission.READ_EXTERNAL_STORAGE
                }
            ),
            PERMISSION_REQUEST_CODE
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only the first result is checked because a single permission is requested; a denial
        // leaves the screen as it is.
        if ((requestCode == PERMISSION_REQUEST_CODE) && (grantResults.isNotEmpty()) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)
        ) {
            startSelectingAttachments()
        }
    }

    fun showRationaleDialog() {
        AlertHelper.alertMsg(
            activity,
            getString(R.string.review_read_external_storage_rationale),
            DialogInterface.OnClickListener { _, _ -> requestStoragePermission() }
        )
    }

    /**
     * Hands the list to the parent and marks its form as changed.
     */
    override fun attachmentsToUpload(attachments: ArrayList<Attachment>) {
        (lifecycleActivity as? ReviewFragmentAttachmentsListener)?.run {
            updatePhotosToBeUploaded(attachments)
            onFormChanged()
        }
    }

    fun notifyParentOfUpdatedAttachments(attachments: ArrayList<Attachment>) {
        (lifecycleActivity as? ReviewFragmentAttachmentsListener)?.run {
            existingPhotosUpdated(
                attachments.filter { it.uploaded }.map { attachment -> Attachment.convertToPhoto(attachment) }
                    .toTypedArray()
            )
            onFormChanged()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
