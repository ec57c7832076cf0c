package com.opentable.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.util.Locale

/**
 * Runs the block with both values when neither is null.
 *
 * @return the block's result, or null when a value is missing
 */
inline fun <A : Any, B : Any, R> safeLet(a: A?, b: B?, block: (A, B) -> R): R? =
    if (a != null && b != null) block(a, b) else null

/**
 * Inflates a layout with this group as its parent, without adding it.
 */
fun ViewGroup.inflate(layoutRes: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)

/**
 * Shows the text, or hides the view when there is none.
 */
fun TextView.setTextOrHide(text: CharSequence?) {
    if (text.isNullOrEmpty()) {
        visibility = View.GONE
    } else {
        this.text = text
        visibility = View.VISIBLE
    }
}

/**
 * Opens the address in the browser; nothing happens without an address, a context or a browser.
 */
fun launchBrowserUrl(url: String?, context: Context?) {
    if (url.isNullOrBlank() || context == null) {
        return
    }
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    if (context !is android.app.Activity) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    try {
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        Log.d(e)
    }
}

/**
 * Opens the system page of this app's notification settings.
 */
fun launchSystemNotificationSettings(context: Context) {
    val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
        .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
    if (context !is android.app.Activity) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    context.startActivity(intent)
}

/**
 * @return a locale of the country, in the device's language where the country has it
 */
fun getLocaleForIsoCountryCode(countryCode: String): Locale {
    val inCountry = Locale.getAvailableLocales().filter { it.country.equals(countryCode, ignoreCase = true) }
    return inCountry.firstOrNull { it.language == Locale.getDefault().language }
        ?: inCountry.firstOrNull()
        ?: Locale(Locale.getDefault().language, countryCode.uppercase(Locale.ROOT))
}

/** The add-ons a booking sends: those ordered at least once; null when there are none. */
fun prepare(addOns: List<com.opentable.dataservices.mobilerest.model.ExperienceAddOnItem>?): List<com.opentable.dataservices.mobilerest.model.ExperienceAddOnItem>? =
    addOns?.filter { it.quantity > 0 }?.takeIf { it.isNotEmpty() }

/** The diners' names as a picker shows them, in the list's order. */
fun getDisplayValues(diners: List<com.opentable.dataservices.mobilerest.model.user.Diner>): Array<String> =
    diners.map { listOfNotNull(it.firstName, it.lastName).joinToString(" ") }.toTypedArray()
