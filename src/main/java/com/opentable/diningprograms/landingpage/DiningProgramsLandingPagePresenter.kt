/*
 * Narrows the shared collection presenter to the Chase page: it fixes the collection token, holds
 * the tracked entry point, and routes landing page events to ChaseDiningAnalyticsAdapter, while
 * subclasses still supply buildTrackData. Only six constructor arguments pass on to
 * LandingPageCollectionPresenter, and collectionDetailAnalytics is kept protected for subclasses.
 */
package com.opentable.diningprograms.landingpage

import com.opentable.analytics.RestaurantImpressionTracker
import com.opentable.analytics.adapters.LandingPageAnalyticsData
import com.opentable.analytics.models.RestaurantSource
import com.opentable.analytics.util.AnalyticsV2HelperWrapper
import com.opentable.diningprograms.analytics.ChaseDiningAnalyticsAdapter
import com.opentable.global.GlobalDTPState
import com.opentable.helpers.UserDetailManager
import com.opentable.recommendations.multitab.collection.CollectionsInteractor
import com.opentable.tastemaker.CollectionDetailAnalytics
import com.opentable.utils.FeatureConfigManager
import com.opentable.utils.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable

/**
 * The Chase dining landing page's presenter base: the Chase Sapphire Reserve collection, the entry
 * point the page was opened from, and the page's events through the Chase analytics.
 */
abstract class DiningProgramsLandingPagePresenter(
    userDetailManager: UserDetailManager,
    analyticsV2HelperWrapper: AnalyticsV2HelperWrapper,
    restaurantImpressionTracker: RestaurantImpressionTracker,
    private val pmpAnalyticsAdapter: ChaseDiningAnalyticsAdapter,
    protected val collectionDetailAnalytics: CollectionDetailAnalytics,
    featureConfigManager: FeatureConfigManager,
    schedulerProvider: SchedulerProvider,
    interactor: CollectionsInteractor,
    compositeDisposable: CompositeDisposable,
    globalDTPState: GlobalDTPState
) : LandingPageCollectionPresenter<ChaseLandingPageContract.View>(
    userDetailManager, featureConfigManager, schedulerProvider, interactor, compositeDisposable, globalDTPState
) {
    /**
     * Read by the base's searchPage for every HomeSearchRequest, so each page searched from here,
     * first or later, asks for this collection.
     */
    override val collectionToken = CHASE_COLLECTION_TOKEN

    /** Where the diner opened the page from, as tracked. */
    var entryPointName: String = RestaurantSource.UNKNOWN.trackingName

    /**
     * The base calls this from recordListEvent only when a page loaded; a failed search reports
     * nothing.
     */
    override fun trackLandingPage(data: LandingPageAnalyticsData) = pmpAnalyticsAdapter.trackLandingPage(data)

    companion object {
        const val CHASE_COLLECTION_TOKEN = "chase-sapphire-reserve-dining"
    }
}
