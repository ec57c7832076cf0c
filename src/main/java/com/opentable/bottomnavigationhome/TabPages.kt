package com.opentable.bottomnavigationhome

import androidx.fragment.app.Fragment
import com.opentable.R
import com.opentable.activities.BaseActivity
import com.opentable.analytics.models.AppPage

/**
 * The page a fragment shows: the reservations tab (tagged with its tab's id) shows the upcoming
 * reservations; any other fragment is part of its activity's page.
 */
fun Fragment.appPage(): AppPage = when (tag) {
    R.id.tab_reservations.toString() -> AppPage.UPCOMING_RESERVATION
    else -> (activity as? BaseActivity)?.appPage() ?: AppPage.UNKNOWN
}
