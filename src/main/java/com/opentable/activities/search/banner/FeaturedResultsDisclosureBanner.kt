/*
 * Shows a search banner that tells users about featured results and, when tapped, opens an
 * explanatory alert. Closing that alert stores the current time in shared preferences, and
 * shouldShow compares that time against a 180-day window so the banner stays hidden for that
 * period afterward. An optional dismiss listener registered by the host is called after the
 * timestamp is written.
 */
package com.opentable.activities.search.banner

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.SharedPreferences
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.opentable.R
import com.opentable.analytics.adapters.SearchDisclosureAnalytics
import com.opentable.helpers.AlertHelper
import com.opentable.utils.FeatureConfigManager

@SuppressLint("ViewConstructor")
class FeaturedResultsDisclosureBanner(
        private val sharedPreferences: SharedPreferences,
        private val featureConfigManager: FeatureConfigManager,
        container: SearchBannerContainer
) : SearchBanner(container) {

    private var dismissListener: DialogInterface.OnDismissListener? = null

    private val analytics: SearchDisclosureAnalytics by lazy { SearchDisclosureAnalytics() }

    /**
     * Visibility depends only on the stored dismissal time, so a banner that is shown but never
     * tapped and dismissed stays eligible.
     */
    override fun shouldShow(): Boolean = hasBeenLongEnoughSinceLastShowing()

    init {
        val view = View.inflate(context, R.layout.view_search_featured_results_disclosure_banner, this)
        initText()
        // The analytics event fires on every tap, before the alert opens, whether or not the user
        // goes on to read it.
        view.setOnClickListener {
            analytics.disclosureShownInSearch()
            AlertHelper.alertMsg(it.context,
                    view.context.getString(R.string.featured_results_disclosure_title),
                    view.context.getString(R.string.featured_results_disclosure_text) ,
                    null,
                    DialogInterface.OnDismissListener { dialog ->
                        sharedPreferences.edit().putLong(PREF_LAST_DISPLAY_TIME, System.currentTimeMillis()).apply()
                        // Called after the timestamp has been saved, so a listener that rechecks
                        // shouldShow already sees false.
                        dismissListener?.onDismiss(dialog)
                    })
        }
    }

    /**
     * Builds one string from the title and the learn-more label, and colours only the label. The
     * inflated layout must contain the target TextView, which is why the init block runs this
     * after inflating.
     */
    fun initText() {
       val headerText = context.getString(R.string.featured_results_disclosure_title)
       val learnMoreText = context.getString(R.string.learn_more)
        val fullString = SpannableStringBuilder("$headerText $learnMoreText")
        val color = ContextCompat.getColor(context, R.color.ot_red_dark)
        // The +1 skips the joining space. For a 8-character title and a 10-character label, the
        // span covers offsets 9 to 19.
        val spanStart = headerText.length + 1
        val spanEnd = spanStart + learnMoreText.length
        fullString.setSpan(ForegroundColorSpan(color), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val textView = findViewById<TextView>(R.id.featured_search_disclosure_text_view)
        textView.text = fullString
    }

    /**
     * With no stored value the default 0 makes the difference the full epoch time, so a first-time
     * user always qualifies.
     */
    fun hasBeenLongEnoughSinceLastShowing(): Boolean =
            System.currentTimeMillis() - sharedPreferences.getLong(PREF_LAST_DISPLAY_TIME, 0) > MIN_TIME_TO_DISPLAY_DISCLOSURE


    fun setOnDismissListener(listener: DialogInterface.OnDismissListener) {
        dismissListener = listener
    }

    companion object {
        /**
         * The trailing L makes the last multiplication Long. 86,400,000 ms per day still fits in
         * an Int, but times 180 it is 15,552,000,000, which would overflow an Int.
         */
        private const val MIN_TIME_TO_DISPLAY_DISCLOSURE = 1000 * 60 * 60 * 24 * 180L// 180 days
        const val PREF_LAST_DISPLAY_TIME = "lastTimestampFeaturedResultsDisclosureShown"
    }
}
