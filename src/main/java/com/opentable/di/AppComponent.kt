package com.opentable.di

import com.opentable.OpenTableApplication
import com.opentable.analytics.adapters.RestaurantOpenTableAnalyticsAdapter
import com.opentable.activities.restaurant.info.availabilityalerts.AvailabilityAlertInteractor
import com.opentable.R
import com.opentable.global.GlobalDTPState
import com.opentable.helpers.DomainHelper
import com.opentable.helpers.ResourceHelper
import com.opentable.interactors.ReservationInteractor
import com.opentable.dataservices.mobilerest.api.SlotLockApi
import com.opentable.timeslot.SlotLockRepository
import com.opentable.premium.PremiumAccessInteractor_Factory
import com.opentable.premium.PremiumAccessMVPInteractor
import com.opentable.utils.gson.MyGson
import com.stripe.android.Stripe
import io.reactivex.disposables.CompositeDisposable
import com.opentable.takeout.TakeoutInteractor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import com.opentable.diningprograms.DiningProgramsVerificationState

/**
 * The app-wide objects, built once by hand (no annotation processor runs): each accessor hands out
 * the same instance for the life of the process, except the per-screen ones said below.
 */
class AppComponent {

    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(DomainHelper.getMobileRestHost() + "/")
            .client(NetworkModule().let { it.provideOkHttpClient(NetworkModule_ProvideStethoInterceptorFactory.provideStethoInterceptor(it)) })
            .addConverterFactory(GsonConverterFactory.create(MyGson.get()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    fun retrofit(): Retrofit = retrofit

    private val takeoutInteractor by lazy { TakeoutInteractor(retrofit) }

    /** The diner's takeout carts, one set for the whole app. */
    fun takeoutInteractor(): TakeoutInteractor = takeoutInteractor

    private val availabilityAlertInteractor by lazy { AvailabilityAlertInteractor(retrofit) }

    /** The diner's availability alerts; every screen that shows them hears of each change. */
    fun availabilityAlertInteractor(): AvailabilityAlertInteractor = availabilityAlertInteractor

    private val reservationInteractor by lazy { ReservationInteractor() }

    /** Tells every screen that shows a reservation of a change made elsewhere. */
    fun reservationInteractor(): ReservationInteractor = reservationInteractor

    private val slotLockRepository by lazy { SlotLockRepository(retrofit.create(SlotLockApi::class.java)) }

    /** The slots held while a booking is made, released when the diner leaves without booking. */
    fun slotLockRepository(): SlotLockRepository = slotLockRepository

    private val diningProgramsVerificationState by lazy { DiningProgramsVerificationState(retrofit) }

    /** The diner's dining programme verifications, one for the app. */
    fun diningProgramsVerificationState(): DiningProgramsVerificationState = diningProgramsVerificationState

    /** The date/time/party and location the user searches with, shared by every screen. */
    fun globalState(): GlobalDTPState = OpenTableApplication.getGlobalDTPState()

    /** A component for a screen that is no MVP activity (its own fields are filled by it). */
    fun presenterComponent(): PresenterComponent = PresenterComponent(this)

    /** A fresh container each call: a disposed CompositeDisposable takes no new subscriptions. */
    fun compositeDisposable(): CompositeDisposable = CompositeDisposable()

    private val restaurantAnalytics by lazy { RestaurantOpenTableAnalyticsAdapter() }

    /** What a diner does on a restaurant's profile (its tabs and reviews). */
    fun restaurantAnalytics(): RestaurantOpenTableAnalyticsAdapter = restaurantAnalytics
    private val stripe by lazy {
        Stripe(OpenTableApplication.getContext(), ResourceHelper.getString(R.string.card_processor_publishable_key))
    }

    /** The card processor's client: tokenises cards for the payments server. */
    fun stripe(): Stripe = stripe

    /**
     * Premium access: the collection's pages and card verification. Unscoped, as its factory makes
     * it: each screen gets its own, so a verification's result is heard by that screen alone.
     */
    fun premiumAccessInteractor(): PremiumAccessMVPInteractor = PremiumAccessInteractor_Factory.create { retrofit }.get()
}
