/*
 * Reports app session start and end through the adapters inherited from
 * BaseOpenTableAnalyticsAdapter. A resumed activity is narrowed to its AppPage, which starts a
 * session on both the internal and mixPanel adapters and then records an entry page on mixPanel. A
 * pause ends the session on the internal adapter only.
 */
package com.opentable.analytics

import android.app.Activity
import com.opentable.activities.BaseActivity
import com.opentable.activities.StartActivity
import com.opentable.analytics.adapters.BaseOpenTableAnalyticsAdapter
import com.opentable.analytics.models.AppPage
import com.opentable.analytics.models.StartSource
import com.opentable.analytics.util.AnalyticsSessionDataWrapper
import timber.log.Timber

class SessionAnalytics : BaseOpenTableAnalyticsAdapter() {

    private val sessionDataWrapper: AnalyticsSessionDataWrapper = AnalyticsSessionDataWrapper()

    fun sessionResumed(activity: Activity) {
        // StartActivity, and any activity that is not a BaseActivity, start no session.
        if (activity !is StartActivity && activity is BaseActivity) {
            val appPage = activity.appPage()
            sessionResumed(appPage)
        }
    }

    fun sessionResumed(appPage: AppPage) {
        val entryPage = sessionDataWrapper.entryPage

        internalAnalyticsAdapter.sessionStart(null, null)
        mixPanelAdapter.sessionStart(null, null, null, StartSource.ORGANIC, null)

        // A stored entryPage takes precedence over the resumed page. Failures while recording it
        // are logged, not rethrown.
        try {
            if (entryPage != null) {
                mixPanelAdapter.entryPage(entryPage)
            } else {
                mixPanelAdapter.entryPage(appPage)
            }
        } catch (ex: Exception) {
            Timber.e(ex)
        }
    }

    fun sessionPaused() {
        internalAnalyticsAdapter.sessionEnd()
    }
}
