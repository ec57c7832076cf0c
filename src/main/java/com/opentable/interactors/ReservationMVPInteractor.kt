/*
 * Gives the reservations list its data in two ways, plus a feed of changes made on other screens.
 * fetchReservationHistory wraps one paged GET, built and queued by HistoryProvider, in a Single
 * that ends with the parsed page or the request's error. fetchLegacyReservations registers a
 * one-shot listener on UserDetailManager, asks it to load the user, and maps the returned
 * profile's history and alerts into list items. reservationBehaviorSubject is the shared subject
 * of ReservationInteractor, so a new subscriber first gets the latest change event.
 */
package com.opentable.interactors

import android.net.Uri
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.google.gson.reflect.TypeToken
import com.opentable.activities.reservations.ReservationItem
import com.opentable.activities.reservations.toAdapterItem
import com.opentable.data.adapter.mapper.ReservationMapper
import com.opentable.dataservices.mobilerest.model.user.ReservationHistory
import com.opentable.dataservices.provider.AuthenticatedProviderBase
import com.opentable.dataservices.util.MobileRestRequest
import com.opentable.di.AppComponentHolder
import com.opentable.helpers.UserDetailManager
import com.opentable.models.User
import io.reactivex.Single

/**
 * The reservations list's data: the signed-in diner's reservation history a page at a time, or
 * (legacy) the reservations and alerts that come with the diner's profile, and the changes that
 * other screens make to reservations.
 */
class ReservationMVPInteractor(
    private val reservationInteractor: ReservationInteractor = AppComponentHolder.appComponent.reservationInteractor(),
    private val userDetailManager: UserDetailManager = UserDetailManager.get(),
    private val reservationMapper: ReservationMapper = ReservationMapper()
) {

    /**
     * The same subject instance that the injected ReservationInteractor holds, not a copy; events
     * pushed anywhere reach subscribers here.
     */
    val reservationBehaviorSubject
        get() = reservationInteractor.reservationBehaviorSubject

    /** One page (from 1) of the diner's reservations and alerts; fails when nobody is signed in. */
    fun fetchReservationHistory(page: Int): Single<ReservationHistory> = Single.create { emitter ->
        HistoryProvider(page, Response.Listener { emitter.onSuccess(it) }, Response.ErrorListener { emitter.onError(it) }).execute()
    }

    /** The reservations and alerts of the diner's profile, reloaded from the server. */
    fun fetchLegacyReservations(): Single<List<ReservationItem>> = Single.create { emitter ->
        val listener = object : UserDetailManager.UserChangeListener, UserDetailManager.UserChangeErrorListener {
            override fun onUserChange(user: User) {
                // Unregistering before emitting means the listener answers once and is not kept by
                // the manager after the Single ends.
                stop()
                val history = user.reservations
                val items = mutableListOf<ReservationItem>()
                // History entries go through the mapper with the user's e-mail; alerts follow
                // after all of them. With no reservations object or empty lists, the Single
                // succeeds with an empty list.
                history?.history?.forEach { items.add(reservationMapper.mapToReservation(it, user.email).toAdapterItem()) }
                history?.alerts?.forEach { items.add(it.toAdapterItem()) }
                emitter.onSuccess(items)
            }

            override fun onError(error: VolleyError) {
                stop()
                // tryOnError drops the error quietly if the Single has already ended or been
                // disposed, rather than passing it to RxJava's global error handler.
                emitter.tryOnError(error)
            }

            fun stop() {
                userDetailManager.removeUserChangeListener(this)
                userDetailManager.removeUserChangeErrorListener(this)
            }
        }
        // The listener is registered for user changes before the load starts and is also passed to
        // the load itself.
        userDetailManager.addUserChangeListener(listener)
        userDetailManager.loadUser(true, listener)
    }

    /**
     * The success and error listeners go to the base class; fetch reads them back as
     * successListener and errorListener.
     */
    private class HistoryProvider(
        private val page: Int,
        success: Response.Listener<ReservationHistory>,
        error: Response.ErrorListener
    ) : AuthenticatedProviderBase<ReservationHistory>(null, success, error) {

        /**
         * Every history request carries this same tag, so they can be found or cancelled together
         * in the Volley queue.
         */
        override val requestTag: Any = "reservation_history"

        override fun fetch() {
            // For page 2 this gives "$host/api/v1/user/reservations?page=2&pageSize=10".
            val url = Uri.parse("$host/api/v1/user/reservations").buildUpon()
                .appendQueryParameter("page", page.toString())
                .appendQueryParameter("pageSize", PAGE_SIZE.toString())
                .build().toString()
            val request = MobileRestRequest<ReservationHistory>(Request.Method.GET, url, null, successListener,
                errorListener, headerParams, object : TypeToken<ReservationHistory>() {})
            request.tag = requestTag
            // The request is queued only when the base class has a queue.
            volleyRequestQueue?.add(request)
        }
    }

    companion object {
        /**
         * Page size sent with every history request.
         */
        const val PAGE_SIZE = 10
    }
}
