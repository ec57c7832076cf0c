/*
 * Gives the Chase info fragment its verification flag and feature config, and sends an analytics
 * event for the info modal each time a view attaches.
 */
package com.opentable.diningprograms.infomodal

import com.opentable.diningprograms.DiningProgramsVerificationState
import com.opentable.diningprograms.analytics.ChaseDiningAnalyticsAdapter
import com.opentable.mvp.DaggerPresenter
import com.opentable.utils.FeatureConfigManager
import com.opentable.utils.SchedulerProvider

class ChaseDiningInfoPresenter(
    private val diningProgramsVerificationState: DiningProgramsVerificationState,
    private val chaseDiningAnalyticsAdapter: ChaseDiningAnalyticsAdapter,
    val featureConfigManager: FeatureConfigManager,
    schedulerProvider: SchedulerProvider,
) : DaggerPresenter<ChaseDiningInfoContract.View, Any>(schedulerProvider = schedulerProvider) {
    /**
     * Recomputed from the verification state on every read, never cached.
     */
    val isChaseVerified: Boolean
        get() = diningProgramsVerificationState.isUserChaseVerified()

    /**
     * The event carries whether the user was verified at the moment of attach.
     */
    override fun onViewAttached(view: ChaseDiningInfoContract.View) {
        chaseDiningAnalyticsAdapter.trackInfoModal(isChaseVerified)
    }
}
