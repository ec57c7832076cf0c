/*
 * Builds the presenter, and sometimes extra fields, of each screen passed in. It uses plain
 * constructors or the generated factories, whose lambdas act as the providers read when get()
 * makes the instance. App-wide objects come from appComponent, so screens asking for them share
 * one object: Retrofit, the search state, slot locks, alerts, takeout carts, profile analytics,
 * programme verification and the card client. Everything else, schedulers and disposables
 * included, is made new per injection. One experience interactor is kept per instance of this
 * class for the experience checkout's screens.
 */
package com.opentable.di

import com.opentable.activities.reservation.modify.ModifyReservationActivity
import com.opentable.activities.reservation.modify.ModifyReservationPresenter
import io.reactivex.disposables.CompositeDisposable

import com.opentable.OpenTableApplication
import com.opentable.activities.reservations.ReservationsFragment
import com.opentable.activities.reservations.ReservationsPresenter_Factory
import com.opentable.analytics.adapters.SearchOpenTableAnalyticsAdapter
import com.opentable.data.adapter.mapper.ReservationMapper
import com.opentable.interactors.ReservationMVPInteractor
import com.opentable.activities.restaurant.RestaurantProfileActivity
import com.opentable.activities.restaurant.RestaurantProfilePresenter_Factory
import com.opentable.activities.restaurant.info.RestaurantInfoFragment
import com.opentable.activities.restaurant.info.nextavailable.NextAvailableActivity
import com.opentable.activities.restaurant.info.popular_dishes.PopularDishesActivity
import com.opentable.restaurant.reviews.ReviewSearchFragment
import com.opentable.restaurant.reviews.ReviewSearchPresenter
import com.opentable.restaurant.reviews.api.ReviewsMVPInteractor
import com.opentable.activities.restaurant.info.popular_dishes.PopularDishesPresenter_Factory
import com.opentable.activities.restaurant.info.nextavailable.NextAvailableInteractor
import com.opentable.activities.restaurant.info.nextavailable.NextAvailablePresenter_Factory
import com.opentable.activities.restaurant.info.RestaurantInfoFragmentInteractor
import com.opentable.activities.restaurant.info.RestaurantInfoFragmentPresenter_Factory
import com.opentable.activities.restaurant.info.RestaurantInfoFragment_MembersInjector
import com.opentable.analytics.adapters.OnlineWaitlistAnalyticsAdapter
import com.opentable.analytics.adapters.TicketingAnalyticsAdapter
import com.opentable.analytics.util.AnalyticsSessionDataWrapper
import com.opentable.data.adapter.mapper.RestaurantMapper

import com.opentable.helpers.CurrencyHelperWrapper

import com.opentable.activities.payments.ManualCardEntry
import com.opentable.InlineWebViewFragment
import com.opentable.activities.ConfirmReservation
import com.opentable.activities.ConfirmReservation_MembersInjector
import com.opentable.experience.analytics.ExperienceAnalyticsAdapter
import com.opentable.visadining.VisaDiningVerificationState
import com.opentable.activities.reservation.creditcard.CreditCardVerificationActivity
import com.opentable.activities.reservation.creditcard.CreditCardVerificationPresenter_Factory


import com.opentable.helpers.ReservationStringResolver
import com.opentable.utils.http.UrlReader_Factory
import com.opentable.helpers.ABTestsWrapper
import com.opentable.helpers.OtDateFormatterWrapper
import com.opentable.payments.WalletAnalyticsAdapter
import com.opentable.activities.payments.ManualCardEntryPresenter_Factory
import com.opentable.premium.PremiumAccessAnalytics_Factory
import com.opentable.premium.PremiumAccessActivity
import com.opentable.premium.PremiumAccessActivityPresenter_Factory
import com.opentable.premium.PremiumAccessFragment
import com.opentable.premium.PremiumAccessFragmentPresenter_Factory
import com.opentable.analytics.RestaurantImpressionTracker
import com.opentable.tastemaker.CollectionDetailAnalytics
import com.opentable.utils.gson.MyGson
import com.opentable.analytics.util.AnalyticsV2HelperWrapper
import com.opentable.experience.ExperienceDetailFragment
import com.opentable.experience.ExperienceDetailPresenter
import com.opentable.experience.ExperienceInteractor
import com.opentable.experience.transaction.ExperienceTransactionActivity
import com.opentable.experience.transaction.ExperienceTransactionActivityPresenter_Factory
import com.opentable.experience.transaction.summary.ExperiencesSummaryFragment
import com.opentable.experience.transaction.summary.ExperiencesSummaryPresenter_Factory
import com.opentable.experience.transaction.variablepricing.ExperiencesPerGuestFragment
import com.opentable.experience.transaction.variablepricing.ExperiencesPerGuestPresenter
import com.opentable.helpers.ResourceHelperWrapper
import com.opentable.helpers.UserDetailManager
import com.opentable.notifications.NotificationsAnalyticsAdapter
import com.opentable.notifications.NotificationsFragment
import com.opentable.notifications.NotificationsInteractor
import com.opentable.notifications.NotificationsPresenter
import com.opentable.helpers.ReservationHelper
import com.opentable.home.HomePresenter
import com.opentable.recommendations.RecommendationsAnalyticsAdapter
import com.opentable.recommendations.RecommendationsFragment
import com.opentable.recommendations.RecommendationsMVPInteractor
import com.opentable.recommendations.RecommendationsPresenter
import com.opentable.utils.DateTimeUtils
import com.opentable.utils.FeatureConfigManager
import com.opentable.utils.SchedulerProvider
import com.opentable.activities.search.SearchMVPInteractor
import com.opentable.activities.search.SearchCriteriaActivity
import com.opentable.activities.search.SearchCriteriaActivityPresenter_Factory
import com.opentable.activities.search.SearchCriteriaFragment
import com.opentable.activities.search.SearchCriteriaFragment_MembersInjector
import com.opentable.activities.search.SearchCriteriaPresenter_Factory
import com.opentable.helpers.GooglePlayServicesHelper
import com.opentable.helpers.SessionHelper
import com.opentable.analytics.adapters.SearchCriteriaAnalyticsAdapter
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQueryHelper
import com.opentable.search.SearchStartAnalyticsAdapter_Factory
import com.opentable.search.SearchStartFragment
import com.opentable.search.SearchStartPresenter_Factory
import com.opentable.search.categories.SearchCategoriesFragment
import com.opentable.search.categories.SearchCategoriesPresenter_Factory
import com.opentable.utils.SearchUtilWrapper
import com.opentable.utils.timezone.TimeZoneManager
import com.opentable.contactpicker.ContactPickerActivity
import com.opentable.contactpicker.ContactPickerActivityPresenter
import com.opentable.contactpicker.ContactPickerFragment
import com.opentable.contactpicker.ContactPickerInteractor
import com.opentable.contactpicker.ContactPickerPresenter
import com.opentable.contactpicker.data.DeviceContactDataSource
import com.opentable.contactpicker.data.DeviceContactRepository
import com.opentable.activities.loyalty.rewards.RewardsActivity
import com.opentable.activities.loyalty.rewards.RewardsHeaderFragment
import com.opentable.activities.loyalty.rewards.RewardsHeaderPresenter_Factory
import com.opentable.activities.loyalty.rewards.RewardsPresenter_Factory
import com.opentable.helpers.CountryHelper

import com.opentable.rewards_hub.RewardsHubFragment
import com.opentable.rewards_hub.RewardsHubInteractor
import com.opentable.rewards_hub.RewardsHubPresenter
import com.opentable.rewards_hub.successmodal.BottomSheetRewardsHubSuccessFragment
import com.opentable.rewards_hub.successmodal.BottomSheetRewardsHubSuccessPresenter
import java.text.NumberFormat
import com.opentable.diningprograms.analytics.ChaseDiningAnalyticsAdapter
import com.opentable.diningprograms.analytics.VisaDiningAnalyticsAdapter
import com.opentable.diningprograms.infomodal.ChaseDiningInfoFragment
import com.opentable.diningprograms.infomodal.ChaseDiningInfoPresenter
import com.opentable.diningprograms.infomodal.VisaDiningInfoFragment
import com.opentable.diningprograms.infomodal.VisaDiningInfoPresenter
import com.opentable.diningprograms.landingpage.ChaseDiningLandingPageFragment
import com.opentable.diningprograms.landingpage.ChaseLandingPagePresenter
import com.opentable.diningprograms.landingpage.VisaDiningLandingPageFragment
import com.opentable.diningprograms.landingpage.VisaLandingPageFragmentPresenter
import com.opentable.recommendations.multitab.collection.CollectionsInteractor
import com.opentable.bottomnavigationhome.nascar.NascarFragment
import com.opentable.bottomnavigationhome.nascar.NascarPresenter
import com.opentable.activities.profile.onboarding.BottomSheetDislikedCuisineFragment
import com.opentable.activities.profile.onboarding.BottomSheetDislikedCuisinesPresenter
import com.opentable.activities.profile.onboarding.DinerProfileMVPInteractor

/**
 * Fills the injected fields of one screen (an activity and its fragments), by hand from the
 * generated *_Factory and *_MembersInjector classes. Each screen gets one inject method here, e.g.
 *
 *     fun inject(activity: RewardsActivity) {
 *         activity.presenter = RewardsPresenter_Factory.create().get()
 *     }
 *
 * App-wide objects come from [appComponent].
 */
class PresenterComponent(val appComponent: AppComponent) {
    val appModule = AppModule()

    fun inject(fragment: NotificationsFragment) {
        // One scheduler provider is passed to the analytics adapter, the interactor and the
        // presenter, so all three use the same object.
        val schedulerProvider = SchedulerProvider()
        // Its ExperienceInteractor is new, not the checkout's shared one, so nothing it holds
        // reaches the experience checkout screens.
        fragment.presenter = NotificationsPresenter(
            UserDetailManager.get(),
            NotificationsAnalyticsAdapter(AnalyticsV2HelperWrapper(), schedulerProvider),
            ResourceHelperWrapper(),
            FeatureConfigManager.get(),
            ExperienceInteractor(appComponent.retrofit()),
            NotificationsInteractor(appComponent.retrofit(), schedulerProvider),
            schedulerProvider
        )
    }

    /** The home feed, for the date, time, party and place the app holds now. */
    fun inject(fragment: RecommendationsFragment) {
        // Besides the app-wide search state, the feed gets a HomePresenter of its own built here,
        // new mappers, analytics wrappers and a new disposables container, plus the app's shared
        // preferences.
        fragment.presenter = RecommendationsPresenter(
            UserDetailManager.get(),
            FeatureConfigManager.get(),
            RecommendationsAnalyticsAdapter(),
            ReservationHelper(),
            RestaurantImpressionTracker(),
            ABTestsWrapper(),
            ReservationMapper(),
            DateTimeUtils.Wrapper(),
            OpenTableApplication.getSharedPreferences(),
            AnalyticsV2HelperWrapper(),
            HomePresenter(),
            appComponent.globalState(),
            RecommendationsMVPInteractor(appComponent.retrofit()),
            SchedulerProvider(),
            CompositeDisposable()
        )
    }

    /** The experience checkout's steps share one interactor: add-ons, special request and tips. */
    val experienceInteractor: ExperienceInteractor by lazy { ExperienceInteractor(appComponent.retrofit()) }

    /**
     * The experienceInteractor above is made when the first checkout screen is injected and lives
     * as long as this PresenterComponent. AppComponent.presenterComponent() returns a new
     * component per call, so the steps share the interactor only when they are injected through
     * the same instance.
     */
    fun inject(activity: ExperienceTransactionActivity) {
        // The checkout's activity needs only the search state and that shared interactor.
        activity.presenter = ExperienceTransactionActivityPresenter_Factory.create(
            { appComponent.globalState() },
            { experienceInteractor }
        ).get()
    }

    fun inject(fragment: ExperiencesSummaryFragment) {
        // The summary step gets the same interactor object as the activity and the per-guest step.
        // Its disposables container is new, so disposing it touches no other step's subscriptions.
        fragment.presenter = ExperiencesSummaryPresenter_Factory.create(
            { UserDetailManager.get() },
            { CurrencyHelperWrapper() },
            { ResourceHelperWrapper() },
            { ExperienceAnalyticsAdapter() },
            { FeatureConfigManager.get() },
            { appComponent.globalState() },
            { experienceInteractor },
            { SchedulerProvider() },
            { appComponent.compositeDisposable() }
        ).get()
    }

    /** The per-guest step of a variable-priced experience's checkout. */
    fun inject(fragment: ExperiencesPerGuestFragment) {
        // This step also gets the shared interactor, with a CompositeDisposable made directly
        // rather than through appComponent; both routes give a fresh container.
        fragment.presenter = ExperiencesPerGuestPresenter(CurrencyHelperWrapper(), experienceInteractor, SchedulerProvider(), CompositeDisposable())
    }

    fun inject(fragment: ExperienceDetailFragment) {
        // The detail page, by contrast, gets a new ExperienceInteractor per injection, separate
        // from the checkout's. Its slot lock repository is the app-wide one.
        fragment.presenter = ExperienceDetailPresenter(
            OtDateFormatterWrapper(),
            CurrencyHelperWrapper(),
            ResourceHelperWrapper(),
            FeatureConfigManager.get(),
            UserDetailManager.get(),
            appComponent.slotLockRepository(),
            RestaurantMapper.getInstance(),
            ExperienceAnalyticsAdapter(),
            ABTestsWrapper(),
            appComponent.globalState(),
            ExperienceInteractor(appComponent.retrofit()),
            SchedulerProvider(),
            appComponent.compositeDisposable()
        )
    }

    fun inject(fragment: SearchStartFragment) {
        // The factory reads each lambda when get() builds the presenter, so the
        // SearchMVPInteractor and the scheduler provider are new for each injection.
        fragment.presenter = SearchStartPresenter_Factory.create(
            { SearchUtilWrapper() },
            { FeatureConfigManager.get() },
            { TimeZoneManager.get() },
            { SearchCriteriaAnalyticsAdapter() },
            { PersonalizerQueryHelper() },
            { SearchMVPInteractor(appComponent.retrofit()) },
            { SchedulerProvider() },
            { appComponent.globalState() }
        ).get()
    }

    fun inject(activity: SearchCriteriaActivity) {
        // The criteria activity's presenter needs nothing injected.
        activity.presenter = SearchCriteriaActivityPresenter_Factory.create().get()
    }

    fun inject(fragment: SearchCriteriaFragment) {
        // The search state here is the same app-wide object that the start screen above and the
        // other screens receive.
        fragment.presenter = SearchCriteriaPresenter_Factory.create(
            { SearchCriteriaAnalyticsAdapter() },
            { TimeZoneManager.get() },
            { ABTestsWrapper() },
            { SessionHelper() },
            { appComponent.globalState() },
            { SchedulerProvider() },
            { appComponent.compositeDisposable() }
        ).get()
        // Field injection runs after the presenter is set, filling the fragment's own
        // GooglePlayServicesHelper with what getInstance() returns.
        SearchCriteriaFragment_MembersInjector.injectGooglePlayServicesHelper(fragment, GooglePlayServicesHelper.getInstance())
    }

    fun inject(fragment: SearchCategoriesFragment) {
        // A generated factory is itself a provider, so
        // SearchStartAnalyticsAdapter_Factory.create() goes in where other arguments are lambdas.
        fragment.presenter = SearchCategoriesPresenter_Factory.create({ SchedulerProvider() }, SearchStartAnalyticsAdapter_Factory.create()).get()
    }

    fun inject(activity: ContactPickerActivity) {
        // The contact picker activity's presenter takes no arguments.
        activity.presenter = ContactPickerActivityPresenter()
    }

    fun inject(fragment: NascarFragment) {
        fragment.presenter = NascarPresenter()
    }

    fun inject(fragment: ContactPickerFragment) {
        // requireActivity() throws IllegalStateException when the fragment has no activity, so
        // this must run once it is attached. The data source gets the Application, which outlives
        // the fragment.
        val contacts = DeviceContactRepository(DeviceContactDataSource(fragment.requireActivity().application))
        // The device's contacts pass from the data source through the repository and the
        // interactor to the presenter.
        fragment.presenter = ContactPickerPresenter(ContactPickerInteractor(contacts), SchedulerProvider())
    }


    fun inject(activity: ConfirmReservation) {
        // ConfirmReservation gets no presenter here, only two fields set through the generated
        // members injector.
        ConfirmReservation_MembersInjector.injectAnalyticsAdapter(activity, ExperienceAnalyticsAdapter())
        // The verification state set here is new per injection, a different object from the
        // programme verification state that appComponent shares.
        ConfirmReservation_MembersInjector.injectVisaDiningVerificationState(activity, VisaDiningVerificationState())
    }

    /**
     * Seven lambdas and UrlReader_Factory.create() feed this factory; the factory needs no lambda
     * because it is already a provider.
     */
    fun inject(activity: CreditCardVerificationActivity) {
        // ReservationStringResolver is a Kotlin object, so its lambda returns that one instance;
        // the card client is the app-wide one from appComponent.
        activity.presenter = CreditCardVerificationPresenter_Factory.create(
            { ResourceHelperWrapper() },
            { UserDetailManager.get() },
            { OtDateFormatterWrapper() },
            { ReservationStringResolver },
            UrlReader_Factory.create(),
            { appComponent.stripe() },
            { ABTestsWrapper() },
            { WalletAnalyticsAdapter() }
        ).get()
    }

    fun inject(fragment: InlineWebViewFragment) {
        // This web view fragment gets only its wallet analytics and no presenter.
        fragment.analytics = WalletAnalyticsAdapter()
    }

    fun inject(activity: ManualCardEntry) {
        // The interactor from premiumAccessInteractor() belongs to this screen alone; the
        // analytics come straight from their generated factory.
        activity.presenter = ManualCardEntryPresenter_Factory.create(
            { appComponent.premiumAccessInteractor() },
            { SchedulerProvider() },
            PremiumAccessAnalytics_Factory.create(),
            { UserDetailManager.get() },
            { appComponent.stripe() },
            { MyGson.get() }
        ).get()
    }

    fun inject(activity: RewardsActivity) {
        // The rewards presenter's factory takes no providers.
        activity.presenter = RewardsPresenter_Factory.create().get()
    }

    fun inject(fragment: RewardsHeaderFragment) {
        // An integer NumberFormat in the default locale, made new for this presenter because
        // NumberFormat is not synchronized. It rounds half to even, so 2.5 shows as 2 and 3.5 as
        // 4.
        fragment.presenter = RewardsHeaderPresenter_Factory.create(
            { UserDetailManager.get() },
            { CountryHelper.getInstance() },
            { ResourceHelperWrapper() },
            { NumberFormat.getIntegerInstance() }
        ).get()
    }

    /**
     * Each call makes a new interactor with its own disposables container, so the hub fragment and
     * its success sheet do not share one.
     */
    private fun rewardsHubInteractor(): RewardsHubInteractor =
        RewardsHubInteractor(appComponent.retrofit(), UserDetailManager.get(), SchedulerProvider(), appComponent.compositeDisposable())

    fun inject(fragment: RewardsHubFragment) {
        // The hub presenter gets a second, separate disposables container besides the
        // interactor's.
        fragment.presenter = RewardsHubPresenter(
            UserDetailManager.get(),
            CountryHelper.getInstance(),
            FeatureConfigManager.get(),
            OtDateFormatterWrapper(),
            rewardsHubInteractor(),
            SchedulerProvider(),
            appComponent.compositeDisposable()
        )
    }

    fun inject(fragment: BottomSheetRewardsHubSuccessFragment) {
        // The success sheet's interactor comes from the helper above and is its own. The presenter
        // itself gets no scheduler provider or disposables.
        fragment.presenter = BottomSheetRewardsHubSuccessPresenter(UserDetailManager.get(), rewardsHubInteractor())
    }

    /** The onboarding sheet of the cuisines a diner dislikes. */
    fun inject(fragment: BottomSheetDislikedCuisineFragment) {
        // The diner profile interactor runs on the shared Retrofit with its own scheduler provider
        // and disposables container.
        fragment.presenter = BottomSheetDislikedCuisinesPresenter(
            DinerProfileMVPInteractor(appComponent.retrofit(), UserDetailManager.get(), SchedulerProvider(), appComponent.compositeDisposable()),
            UserDetailManager.get()
        )
    }

    /** The restaurant profile; its interactor loads the restaurant with its availability. */
    fun inject(activity: RestaurantProfileActivity) {
        // The takeout carts, availability alerts and profile analytics are the app-wide objects,
        // the same ones the profile tab below receives; the info interactor is new.
        activity.presenter = RestaurantProfilePresenter_Factory.create(
            { appComponent.globalState() },
            { FeatureConfigManager.get() },
            { UserDetailManager.get() },
            { ResourceHelperWrapper() },
            { appComponent.restaurantAnalytics() },
            { OpenTableApplication.getSharedPreferences() },
            { appComponent.takeoutInteractor() },
            { appComponent.availabilityAlertInteractor() },
            { ABTestsWrapper() },
            { RestaurantMapper.getInstance() },
            { RestaurantInfoFragmentInteractor(appComponent.retrofit()) },
            { SchedulerProvider() }
        ).get()
    }

    /** The profile tab: availability, waitlist, takeout, delivery, experiences and feedback. */
    fun inject(fragment: RestaurantInfoFragment) {
        // The tab's presenter gets an info interactor of its own, separate from the activity
        // presenter's, and fresh disposables. The slot lock repository and takeout interactor are
        // shared.
        fragment.presenter = RestaurantInfoFragmentPresenter_Factory.create(
            { SchedulerProvider() },
            { appComponent.compositeDisposable() },
            { RestaurantInfoFragmentInteractor(appComponent.retrofit()) },
            { appComponent.globalState() },
            { appComponent.takeoutInteractor() },
            { appComponent.restaurantAnalytics() },
            { AnalyticsV2HelperWrapper() },
            { AnalyticsSessionDataWrapper() },
            { OtDateFormatterWrapper() },
            { UserDetailManager.get() },
            { OnlineWaitlistAnalyticsAdapter() },
            { RestaurantMapper.getInstance() },
            { appComponent.slotLockRepository() },
            { ResourceHelperWrapper() },
            { FeatureConfigManager.get() },
            { TicketingAnalyticsAdapter() },
            { ABTestsWrapper() },
            { CurrencyHelperWrapper() }
        ).get()
        // After the presenter is set, two of the fragment's own fields are filled; its
        // ResourceHelperWrapper is a separate instance from the presenter's.
        RestaurantInfoFragment_MembersInjector.injectResourceHelperWrapper(fragment, ResourceHelperWrapper())
        RestaurantInfoFragment_MembersInjector.injectFeatureConfigManager(fragment, FeatureConfigManager.get())
    }

    /** The next days with tables at a restaurant. */
    fun inject(activity: NextAvailableActivity) {
        // The slot lock repository is the same app-wide object that the profile tab, the
        // experience detail and reservation changes get.
        activity.presenter = NextAvailablePresenter_Factory.create(
            { FeatureConfigManager.get() },
            { appComponent.slotLockRepository() },
            { appComponent.restaurantAnalytics() },
            { SchedulerProvider() },
            { NextAvailableInteractor(appComponent.retrofit()) }
        ).get()
    }

    /** One popular dish's photos and the reviews that mention it. */
    fun inject(activity: PopularDishesActivity) {
        // The CompositeDisposable is made directly and is new for this presenter, like the one
        // appComponent would give.
        activity.presenter = PopularDishesPresenter_Factory.create(
            { ResourceHelperWrapper() },
            { appComponent.restaurantAnalytics() },
            { TagsMVPInteractor(appComponent.retrofit()) },
            { SchedulerProvider() },
            { CompositeDisposable() }
        ).get()
    }

    /** The keyword search over a restaurant's reviews. */
    fun inject(fragment: ReviewSearchFragment) {
        // The reviews interactor is built without Retrofit, unlike the other interactors here.
        fragment.presenter = ReviewSearchPresenter(ReviewsMVPInteractor(), SchedulerProvider())
    }

    fun inject(fragment: ChaseDiningInfoFragment) {
        // Both programmes' info and landing pages get appComponent's one verification state
        // object. Unlike the landing pages, the info pages get no disposables container.
        fragment.presenter = ChaseDiningInfoPresenter(
            appComponent.diningProgramsVerificationState(),
            ChaseDiningAnalyticsAdapter(),
            FeatureConfigManager.get(),
            SchedulerProvider()
        )
    }

    fun inject(fragment: VisaDiningInfoFragment) {
        // This page gets the same shared verification state as the other programme's info page,
        // but no feature config is passed.
        fragment.presenter = VisaDiningInfoPresenter(
            appComponent.diningProgramsVerificationState(),
            VisaDiningAnalyticsAdapter(),
            SchedulerProvider()
        )
    }

    /** The Chase dining programme's landing page: its collection of restaurants. */
    fun inject(fragment: ChaseDiningLandingPageFragment) {
        // The collection interactor and the disposables are new per injection, while the
        // verification state is the same object the info pages read.
        fragment.presenter = ChaseLandingPagePresenter(
            appComponent.diningProgramsVerificationState(),
            UserDetailManager.get(),
            AnalyticsV2HelperWrapper(),
            CollectionDetailAnalytics(),
            RestaurantImpressionTracker(),
            ChaseDiningAnalyticsAdapter(),
            FeatureConfigManager.get(),
            SchedulerProvider(),
            CollectionsInteractor(appComponent.retrofit()),
            CompositeDisposable(),
            appComponent.globalState()
        )
    }

    /** The Visa dining programme's landing page: its collection of restaurants. */
    fun inject(fragment: VisaDiningLandingPageFragment) {
        // Built like the other landing page, but without the collection detail analytics and the
        // impression tracker.
        fragment.presenter = VisaLandingPageFragmentPresenter(
            appComponent.diningProgramsVerificationState(),
            VisaDiningAnalyticsAdapter(),
            UserDetailManager.get(),
            FeatureConfigManager.get(),
            SchedulerProvider(),
            CollectionsInteractor(appComponent.retrofit()),
            CompositeDisposable(),
            appComponent.globalState()
        )
    }

    /** The reservations tab: upcoming and past reservations and availability alerts. */
    fun inject(fragment: ReservationsFragment) {
        // The availability alert interactor is the app-wide one that the restaurant profile also
        // gets; the reservation interactor is new and takes no Retrofit.
        fragment.presenter = ReservationsPresenter_Factory.create(
            { UserDetailManager.get() },
            { AnalyticsV2HelperWrapper() },
            { SearchOpenTableAnalyticsAdapter() },
            { ReservationMVPInteractor() },
            { appComponent.availabilityAlertInteractor() },
            { ReservationMapper() },
            { FeatureConfigManager.get() },
            { ABTestsWrapper() },
            { ResourceHelperWrapper() },
            { SchedulerProvider() }
        ).get()
    }

    /** The premium access list: its verify-card snackbar, and the collection's pages of restaurants. */
    fun inject(activity: PremiumAccessActivity) {
        // The activity and its fragment below each call premiumAccessInteractor(), which builds a
        // new interactor per call, so they hold different interactor objects.
        activity.presenter = PremiumAccessActivityPresenter_Factory.create(
            { UserDetailManager.get() },
            { SchedulerProvider() },
            { appComponent.premiumAccessInteractor() }
        ).get()
    }

    fun inject(fragment: PremiumAccessFragment) {
        // Besides that separate interactor, the fragment's presenter gets the app-wide search
        // state.
        fragment.presenter = PremiumAccessFragmentPresenter_Factory.create(
            { AnalyticsV2HelperWrapper() },
            { CollectionDetailAnalytics() },
            { OtDateFormatterWrapper() },
            { appComponent.premiumAccessInteractor() },
            { FeatureConfigManager.get() },
            { appComponent.globalState() },
            { RestaurantImpressionTracker() },
            { PersonalizerQueryHelper() },
            { ResourceHelperWrapper() },
            { SchedulerProvider() },
            { SearchUtilWrapper() },
            { UserDetailManager.get() }
        ).get()
    }

    /** Changing a booked reservation: the restaurant's times, the slot lock and the change's submit. */
    fun inject(activity: ModifyReservationActivity) {
        // The presenter is built directly. It gets the app-wide slot lock repository and search
        // state, a new info interactor, and no disposables container.
        activity.presenter = ModifyReservationPresenter(
            appComponent.slotLockRepository(),
            UserDetailManager.get(),
            SchedulerProvider(),
            RestaurantInfoFragmentInteractor(appComponent.retrofit()),
            appComponent.globalState()
        )
    }
}
