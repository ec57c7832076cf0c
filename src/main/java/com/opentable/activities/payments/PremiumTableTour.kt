/*
 * Shows a three-page tour and logs a premium tour view on creation, using the analytics source
 * carried in the launching intent. The companion's start only builds that intent; the caller must
 * launch it.
 */
package com.opentable.activities.payments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.opentable.R
import com.opentable.analytics.adapters.PremiumTableAnalyticsAdapter

class PremiumTableTour : BaseTour() {

    override fun getContentLayout() = R.layout.activity_premiumtour

    override fun getNumberOfPages() = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PremiumTableAnalyticsAdapter().viewPremiumTableTour(
            PremiumTableAnalyticsAdapter.PREMIUM,
            intent.getStringExtra(EXTRA_ANALYTICS_SOURCE)
        )
    }

    companion object {
        fun start(context: Context, analyticsSource: String) =
            Intent(context, PremiumTableTour::class.java).putExtra(EXTRA_ANALYTICS_SOURCE, analyticsSource)

        /**
         * Key shared by start and onCreate; both must use the same value for the source to reach
         * analytics.
         */
        private const val EXTRA_ANALYTICS_SOURCE = "EXTRA_ANALYTICS_SOURCE"
    }
}
