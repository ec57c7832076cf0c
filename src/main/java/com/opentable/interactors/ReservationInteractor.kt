package com.opentable.interactors

import com.opentable.models.Reservation
import io.reactivex.subjects.BehaviorSubject

/**
 * Carries every change to a reservation (made, changed, cancelled) from the screen where it
 * happens to every screen that shows it. One instance lives in the AppComponent.
 */
class ReservationInteractor {

    val reservationBehaviorSubject: BehaviorSubject<ReservationChangeEvent> = BehaviorSubject.create()

    class ReservationChangeEvent(val type: ReservationChangeEventType, val reservation: Reservation)

    enum class ReservationChangeEventType {
        MAKE,
        CHANGE,
        CANCEL
    }
}
