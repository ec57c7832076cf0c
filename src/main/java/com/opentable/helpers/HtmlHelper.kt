package com.opentable.helpers

import android.text.Spanned
import androidx.core.text.HtmlCompat

/** Turns the app's small HTML texts (links, bold) into styled text. */
class HtmlHelper {
    fun fromHtml(html: String?): Spanned = HtmlCompat.fromHtml(html ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
}
