package com.opentable.di

import com.opentable.OpenTableApplication
import com.opentable.R
import com.opentable.global.GlobalDTPState
import com.opentable.helpers.DomainHelper
import com.opentable.helpers.ResourceHelper
import com.opentable.interactors.ReservationInteractor
import com.opentable.premium.PremiumAccessInteractor
import com.opentable.premium.PremiumAccessMVPInteractor
import com.opentable.utils.gson.MyGson
import com.stripe.android.Stripe
import io.reactivex.disposables.CompositeDisposable
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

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

    private val reservationInteractor by lazy { ReservationInteractor() }

    /** Tells every screen that shows a reservation of a change made elsewhere. */
    fun reservationInteractor(): ReservationInteractor = reservationInteractor

    /** The date/time/party and location the user searches with, shared by every screen. */
    fun globalState(): GlobalDTPState = OpenTableApplication.getGlobalDTPState()

    /** A component for a screen that is no MVP activity (its own fields are filled by it). */
    fun presenterComponent(): PresenterComponent = PresenterComponent(this)

    /** A fresh container each call: a disposed CompositeDisposable takes no new subscriptions. */
    fun compositeDisposable(): CompositeDisposable = CompositeDisposable()

    private val stripe by lazy {
        Stripe(OpenTableApplication.getContext(), ResourceHelper.getString(R.string.card_processor_publishable_key))
    }

    /** The card processor's client: tokenises cards for the payments server. */
    fun stripe(): Stripe = stripe

    private val premiumAccessInteractor by lazy { PremiumAccessInteractor(retrofit) }

    /** Premium access: the collection's pages and card verification, whose result every screen hears. */
    fun premiumAccessInteractor(): PremiumAccessMVPInteractor = premiumAccessInteractor
}
