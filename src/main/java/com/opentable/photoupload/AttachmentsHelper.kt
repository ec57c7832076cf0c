package com.opentable.photoupload

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.opentable.photoupload.models.Attachment
import java.io.IOException

/**
 * Turns the images a picker hands back into attachments, refusing files that can't be uploaded.
 */
class AttachmentsHelper(private val context: Context?) {

    /** The picked images: several in the clip data, or one as the intent's data. */
    fun extractUris(data: Intent): ArrayList<Uri> {
        val uris = ArrayList<Uri>()
        val clip = data.clipData
        if (clip != null) {
            for (i in 0 until clip.itemCount) {
                clip.getItemAt(i).uri?.let { uris.add(it) }
            }
        } else {
            data.data?.let { uris.add(it) }
        }
        return uris
    }

    /** One new attachment per image; any larger than [MAX_FILE_SIZE_BYTES] or unreadable refuses all. */
    @Throws(InvalidAttachmentsException::class)
    fun convert(uris: List<Uri>): List<Attachment> = uris.map { uri ->
        val size = sizeOf(uri)
        if (size > MAX_FILE_SIZE_BYTES) {
            throw InvalidAttachmentsException("$uri is larger than $MAX_FILE_SIZE_BYTES bytes")
        }
        Attachment(uri.toString())
    }

    /** Bytes read from the image, stopping once past the limit. */
    private fun sizeOf(uri: Uri): Long {
        val resolver = context?.contentResolver ?: throw InvalidAttachmentsException("no context")
        try {
            val input = resolver.openInputStream(uri) ?: throw InvalidAttachmentsException("$uri can't be read")
            input.use {
                val buffer = ByteArray(64 * 1024)
                var total = 0L
                while (total <= MAX_FILE_SIZE_BYTES) {
                    val n = it.read(buffer)
                    if (n < 0) break
                    total += n
                }
                return total
            }
        } catch (e: IOException) {
            throw InvalidAttachmentsException("$uri can't be read")
        }
    }

    companion object {
        const val MAX_FILE_SIZE_BYTES = 10L * 1024 * 1024
    }
}
