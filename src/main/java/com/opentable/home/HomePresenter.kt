package com.opentable.home

import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQuery
import com.opentable.dataservices.mobilerest.model.user.ReservationHistoryItem

/**
 * The home screen's state that the recommendations read: the last query it searched with and its
 * tabs' data (each tab's upcoming reservations).
 */
class HomePresenter {
    var query: PersonalizerQuery = PersonalizerQuery.globalPersonalizerQuery
    var tabsData: TabsData? = null

    data class TabsData(
        val reservationsTab: Tab? = null,
        val deliveryTab: Tab? = null,
        val experienceTab: Tab? = null
    )

    data class Tab(val reservationSection: ReservationSection? = null)

    data class ReservationSection(val upcomingReservations: List<ReservationHistoryItem>? = null)
}
