package com.opentable.diningprograms.landingpage

import com.opentable.analytics.adapters.DtpType
import com.opentable.analytics.adapters.LandingPageAnalyticsData
import com.opentable.analytics.models.RestaurantSource
import com.opentable.dataservices.mobilerest.model.HomeItem
import com.opentable.dataservices.mobilerest.model.HomeSearchRequest
import com.opentable.diningprograms.DiningProgramsVerificationState
import com.opentable.diningprograms.analytics.VisaDiningAnalyticsAdapter
import com.opentable.global.GlobalDTPState
import com.opentable.helpers.UserDetailManager
import com.opentable.recommendations.multitab.collection.CollectionsInteractor
import com.opentable.utils.FeatureConfigManager
import com.opentable.utils.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable

/**
 * The Visa Dining Collection's landing page: a diner verified for Visa dining (or a Chase
 * cardmember, whose card gives the same access) sees the collection's restaurants; one verified
 * for Visa events only is offered the events and adding Visa dining; others are asked to verify.
 */
class VisaLandingPageFragmentPresenter(
    val diningProgramsVerificationState: DiningProgramsVerificationState,
    private val analytics: VisaDiningAnalyticsAdapter,
    userDetailManager: UserDetailManager,
    featureConfigManager: FeatureConfigManager,
    schedulerProvider: SchedulerProvider,
    interactor: CollectionsInteractor,
    compositeDisposable: CompositeDisposable,
    globalDTPState: GlobalDTPState
) : LandingPageCollectionPresenter<VisaLandingPageContract.View>(
    userDetailManager, featureConfigManager, schedulerProvider, interactor, compositeDisposable, globalDTPState
) {
    override val collectionToken = VISA_COLLECTION_TOKEN

    /** Where the diner opened the page from, as tracked. */
    var entryPointName: String = RestaurantSource.UNKNOWN.trackingName

    /** A Chase cardmember without Visa dining of their own sees the page as Chase's. */
    val isChaseDining: Boolean
        get() = diningProgramsVerificationState.isUserChaseVerified && !diningProgramsVerificationState.isUserVisaVerified

    override fun onViewAttached(view: VisaLandingPageContract.View) {
        val visa = diningProgramsVerificationState.isUserVisaVerified
        val visaEvents = diningProgramsVerificationState.isUserVisaEventsProgramVerified
        if (visa || visaEvents || isChaseDining) {
            view.updateViewsForVerifiedUser(isChaseDining, visaEvents && !visa && !isChaseDining)
        } else {
            view.updateViewsForUnverifiedUser()
        }
        userDetailManager.user.takeIf { it.isLoggedIn }?.firstName?.let { view.updateHeader(it) }
        setShouldShowAvailability(visa || isChaseDining)
        super.onViewAttached(view)
    }

    override fun buildTrackData(result: HomeItem, query: HomeSearchRequest) = LandingPageAnalyticsData(
        cityName.orEmpty(),
        (if (isAnyTimeDtp) DtpType.ANYTIME else DtpType.SPECIFIC).trackingName,
        entryPointName = entryPointName,
        isChaseVerified = diningProgramsVerificationState.isUserChaseVerified
    )

    override fun trackLandingPage(data: LandingPageAnalyticsData) = analytics.trackLandingPage(data)

    companion object {
        const val VISA_COLLECTION_TOKEN = "visa-dining-collection"
    }
}
