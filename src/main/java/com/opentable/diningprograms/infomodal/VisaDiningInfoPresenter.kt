/*
 * Exposes three verification flags that read the shared DiningProgramsVerificationState live, and
 * reports all three to Visa analytics when the info modal's view attaches.
 */
package com.opentable.diningprograms.infomodal

import com.opentable.diningprograms.DiningProgramsVerificationState
import com.opentable.diningprograms.analytics.VisaDiningAnalyticsAdapter
import com.opentable.mvp.DaggerPresenter
import com.opentable.utils.SchedulerProvider

class VisaDiningInfoPresenter constructor(
    private val diningProgramsVerificationState: DiningProgramsVerificationState,
    private val visaDiningAnalyticsAdapter: VisaDiningAnalyticsAdapter,
    schedulerProvider: SchedulerProvider,
) : DaggerPresenter<VisaDiningInfoContract.View, Any>(schedulerProvider = schedulerProvider) {

    val isUserVisaEventsProgramVerified: Boolean
        get() = diningProgramsVerificationState.isUserVisaEventsProgramVerified()

    val isUserVisaVerified: Boolean
        get() = diningProgramsVerificationState.isUserVisaVerified()

    /**
     * Not read by the Visa fragment; here it only feeds the analytics call.
     */
    val isUserChaseVerified: Boolean
        get() = diningProgramsVerificationState.isUserChaseVerified()

    /**
     * All three arguments are Booleans, so their order (events program, Visa, Chase) must match
     * trackInfoModal's parameters; a swap would still compile.
     */
    override fun onViewAttached(view: VisaDiningInfoContract.View) {
        visaDiningAnalyticsAdapter.trackInfoModal(
            isUserVisaEventsProgramVerified,
            isUserVisaVerified,
            isUserChaseVerified,
        )
    }
}
