/*
 * Holds the attachments in one list, taken from saved state or else from the intent. Each change
 * to the list rebuilds every row from it. Captions typed are written into the attachment objects
 * themselves. Done returns that list under EXTRA_ATTACHMENTS with RESULT_OK. Leaving another way
 * sets no result, so the caller gets RESULT_CANCELED.
 */
package com.opentable.photoupload.details

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.opentable.R
import com.opentable.activities.BaseActivity
import com.opentable.photoupload.models.Attachment

/**
 * The photos picked so far, each with its caption (unless captions are off) and a remove button;
 * done hands the list back to the caller.
 */
class SubmitAttachmentDetailsActivity : BaseActivity() {
    /**
     * The list that is edited here and returned on done.
     */
    private lateinit var attachments: ArrayList<Attachment>
    private var captionsDisabled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_submit_attachment_details)
        // Saved state wins, so removals and edited captions survive recreation; on first start the
        // intent's extras are used.
        val state = savedInstanceState ?: intent.extras
        // With no list in either place the screen starts empty.
        attachments = state?.getParcelableArrayList(EXTRA_ATTACHMENTS) ?: arrayListOf()
        // Read from the intent each time, since it is not saved with the list.
        captionsDisabled = intent.getBooleanExtra(EXTRA_CAPTIONS_DISABLED, false)
        findViewById<View>(R.id.done_button).setOnClickListener {
            // Returns the current list, including removed rows and edited captions.
            setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra(EXTRA_ATTACHMENTS, attachments))
            finish()
        }
        showAttachments()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the edited list, which onCreate reads back first on recreation.
        outState.putParcelableArrayList(EXTRA_ATTACHMENTS, attachments)
    }

    private fun showAttachments() {
        val container = findViewById<LinearLayout>(R.id.attachments_container)
        // Clears the old rows first, so a rebuild after a removal doesn't add the rows twice.
        container.removeAllViews()
        for (attachment in attachments) {
            val row = layoutInflater.inflate(R.layout.submit_attachment_detail_item, container, false)
            // Asks the attachment for a URL sized to the screen width in pixels; the placeholder
            // shows until it loads.
            Glide.with(this).load(attachment.getOptimalUrl(resources.displayMetrics.widthPixels))
                .placeholder(R.drawable.placeholder_image).into(row.findViewById<ImageView>(R.id.image))
            val caption = row.findViewById<EditText>(R.id.caption)
            if (captionsDisabled) {
                caption.visibility = View.GONE
            } else {
                // Set before the watcher is added, so filling in the existing caption doesn't
                // write it back.
                caption.setText(attachment.caption)
                caption.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable?) {
                        // A null Editable leaves the caption null.
                        attachment.caption = s?.toString()
                    }
                })
            }
            row.findViewById<View>(R.id.remove_button).setOnClickListener {
                // Removes the first equal entry, then rebuilds every row from the shortened list.
                attachments.remove(attachment)
                showAttachments()
            }
            container.addView(row)
        }
    }

    companion object {
        /** The keys of the list and the captions switch, as SubmitAttachmentsFragment names them. */
        const val EXTRA_ATTACHMENTS = "AttachmentsToUpload"
        const val EXTRA_CAPTIONS_DISABLED = "CaptionsDisabled"

        /** [requestCode] is the one the caller starts it with; the result carries the list only. */
        @JvmStatic
        @JvmOverloads
        @Suppress("UNUSED_PARAMETER")
        fun start(context: Context, attachments: ArrayList<Attachment>, requestCode: Int, captionsDisabled: Boolean = false): Intent =
            Intent(context, SubmitAttachmentDetailsActivity::class.java)
                .putParcelableArrayListExtra(EXTRA_ATTACHMENTS, ArrayList(attachments))
                .putExtra(EXTRA_CAPTIONS_DISABLED, captionsDisabled)
    }
}
