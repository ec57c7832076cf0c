/*
 * Contract the presenter uses to drive the reservations screen: show items, toggle loading, show
 * an error.
 */
package com.opentable.activities.reservations

import com.opentable.analytics.models.AppPage

interface ReservationsView {

    fun showReservations(resos: List<ReservationItem>)

    fun showLoading(show: Boolean)

    val appPage: AppPage

    val reservationsAdapter: ReservationsAdapter

    fun showError()
}
