/*
 * Drives the Chase landing page by choosing between its verified and unverified views from
 * DiningProgramsVerificationState and by adding Chase-specific analytics to the shared
 * landing-page presenter. On construction it subscribes to verification changes, so each change
 * re-renders the view state and then flushes the state holder. The same routing runs again when a
 * view attaches. Tracking data carries the entry point name that the fragment sets and the current
 * Chase verification flag.
 */
package com.opentable.diningprograms.landingpage

import com.opentable.analytics.RestaurantImpressionTracker
import com.opentable.analytics.adapters.DtpType
import com.opentable.analytics.adapters.LandingPageAnalyticsData
import com.opentable.analytics.util.AnalyticsV2HelperWrapper
import com.opentable.analytics.util.Page
import com.opentable.dataservices.mobilerest.model.HomeItem
import com.opentable.dataservices.mobilerest.model.HomeSearchRequest
import com.opentable.diningprograms.DiningProgramsVerificationState
import com.opentable.diningprograms.analytics.ChaseDiningAnalyticsAdapter
import com.opentable.global.GlobalDTPState
import com.opentable.helpers.UserDetailManager
import com.opentable.recommendations.multitab.collection.CollectionsInteractor
import com.opentable.tastemaker.CollectionDetailAnalytics
import com.opentable.utils.FeatureConfigManager
import com.opentable.utils.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import timber.log.Timber

class ChaseLandingPagePresenter @Inject constructor(
    private val diningProgramsVerificationState: DiningProgramsVerificationState,
    userDetailManager: UserDetailManager,
    analyticsV2HelperWrapper: AnalyticsV2HelperWrapper,
    collectionDetailAnalytics: CollectionDetailAnalytics,
    restaurantImpressionTracker: RestaurantImpressionTracker,
    pmpAnalyticsAdapter: ChaseDiningAnalyticsAdapter,
    featureConfigManager: FeatureConfigManager,
    schedulerProvider: SchedulerProvider,
    interactor: CollectionsInteractor,
    compositeDisposable: CompositeDisposable,
    globalDTPState: GlobalDTPState
) : DiningProgramsLandingPagePresenter(
    userDetailManager, analyticsV2HelperWrapper, restaurantImpressionTracker, pmpAnalyticsAdapter, collectionDetailAnalytics, featureConfigManager, schedulerProvider, interactor, compositeDisposable, globalDTPState
) {

    init {
        // Added to the shared CompositeDisposable so this subscription shares its lifetime; events
        // are delivered on the main scheduler, which the view updates need.
        compositeDisposable.add(diningProgramsVerificationState.diningProgramsVerificationState.compose(schedulerProvider.ioToMainObservableScheduler()).subscribe(
            {
                updateViewsForVerifiedUser()
                // Flushed only after the views have been updated for this emission.
                diningProgramsVerificationState.flush()
            },
            {
                // Errors are only logged; the view is left in its previous state.
                Timber.e(it)
            }
        ))
    }

    override fun onViewAttached(viewContract: ChaseLandingPageContract.View) {
        // Runs before the base attach logic, so the availability setting is already chosen when
        // super executes.
        updateViewsForVerifiedUser()
        super.onViewAttached(viewContract)
    }

    /**
     * Despite the name, this routes to either the verified or the unverified view update and also
     * sets whether availability is shown.
     */
    fun updateViewsForVerifiedUser() {
        val chaseVerified = isChaseVerified()
        setShouldShowAvailability(chaseVerified)
        if (chaseVerified) {
            view?.updateViewsForVerifiedUser()
        } else {
            view?.updateViewsForUnverifiedUser()
        }
    }

    fun isChaseVerified() = diningProgramsVerificationState.isUserChaseVerified()

    fun isVisaVerified() = diningProgramsVerificationState.isUserVisaVerified()

    /**
     * A null city becomes an empty string, and the DTP type is ANYTIME or SPECIFIC depending on
     * isAnyTimeDtp.
     */
    override fun buildTrackData(result: HomeItem, query: HomeSearchRequest): LandingPageAnalyticsData = LandingPageAnalyticsData(
        cityName.orEmpty(),
        (if (isAnyTimeDtp) DtpType.ANYTIME else DtpType.SPECIFIC).trackingName,
        entryPointName = entryPointName,
        isChaseVerified = isChaseVerified()
    )

    override fun recordListEvent(query: HomeSearchRequest, item: HomeItem?) {
        super.recordListEvent(query, item)
        // Records the search a second time under the Sapphire Reserve dining program page, in
        // addition to whatever the base class records.
        collectionDetailAnalytics.recordHomeItemSearch(query, item, Page.SAPPHIRE_RESERVE_DINING_PROGRAM)
    }
}
