package com.opentable.deeplink.launchers

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.opentable.activities.Home
import io.reactivex.disposables.CompositeDisposable

/**
 * Base of the launchers that look a web link up on the server before opening the screen it names,
 * from the activity that received the link (the subclass keeps its lookups in the given disposables).
 * A link that can't be opened goes back to the browser.
 */
abstract class SearchLauncher(
    private val activity: Activity,
    compositeDisposable: CompositeDisposable
) {

    /** Opens what the link (a DeepLinkReader) names. */
    abstract fun handle(properties: Any)

    /**
     * Opens the link in a browser rather than in this app (a link of none goes home), and closes the
     * activity that received it.
     */
    fun redirectBackToBrowser(deepLink: String?) {
        if (deepLink.isNullOrBlank()) {
            Home.start(activity)
        } else {
            val browser = Intent(Intent.ACTION_VIEW, Uri.parse(deepLink))
                .addCategory(Intent.CATEGORY_BROWSABLE)
            browser.selector = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER)
            try {
                activity.startActivity(browser)
            } catch (e: ActivityNotFoundException) {
                Home.start(activity)
            }
        }
        activity.finish()
    }
}
