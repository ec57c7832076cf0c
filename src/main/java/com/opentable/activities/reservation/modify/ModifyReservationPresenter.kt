/*
 * Drives the change of a booked reservation. init must run before the view attaches: it fixes the
 * original reservation, the restaurant and the booking helper, and sets up an availability request
 * with the reservation's party and time. The diner's slot, offer, seating, phone and request
 * choices collect in fields. submitModifications checks them and locks the slot through the
 * repository. Once any card lock the slot needs is set, send builds a ChangeRequest through the
 * view and hands it to a transaction adapter. A new choice on the date/time/party sheet drops the
 * picked slot and searches again.
 */
package com.opentable.activities.reservation.modify

import android.content.Intent
import com.opentable.R
import com.opentable.activities.restaurant.info.BookingHelper
import com.opentable.activities.restaurant.info.RestaurantInfoFragmentMVPInteractor
import com.opentable.analytics.adapters.ReservationDetailsOpenTableAnalyticsAdapter
import com.opentable.dataservices.mobilerest.adapter.ReservationTransactionAdapter
import com.opentable.dataservices.mobilerest.model.AvailabilityRequest
import com.opentable.dataservices.mobilerest.model.DiningArea
import com.opentable.dataservices.mobilerest.model.DiningEnvironment
import com.opentable.dataservices.mobilerest.model.TableAttribute
import com.opentable.dataservices.mobilerest.model.TimeSlot
import com.opentable.dataservices.mobilerest.model.reservation.ChangeRequest
import com.opentable.dataservices.mobilerest.model.reservation.CreditCardLock
import com.opentable.dataservices.mobilerest.model.reservation.ReservationType
import com.opentable.dataservices.mobilerest.model.reservation.SlotLock
import com.opentable.dataservices.mobilerest.model.reservation.SlotLockRequest
import com.opentable.dataservices.mobilerest.model.user.payments.CardType
import com.opentable.global.GlobalDTPState
import com.opentable.global.GlobalState
import com.opentable.helpers.UserDetailManager
import com.opentable.models.Reservation
import com.opentable.models.Restaurant
import com.opentable.models.RestaurantOffer
import com.opentable.mvp.DaggerPresenter
import com.opentable.timeslot.SlotLockRepository
import com.opentable.utils.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import java.util.ArrayList
import java.util.Date

/**
 * Changes a booked reservation: the restaurant's times around it are shown for the party (or for the
 * day and party picked on the date/time/party sheet); the diner picks a new time (with its offer and
 * seating), phone and requests; on submit the new slot is held and the change is sent to the
 * reservation's own address. A refused change keeps the old reservation.
 */
class ModifyReservationPresenter(
    private val slotLockRepository: SlotLockRepository,
    private val userDetailManager: UserDetailManager,
    schedulerProvider: SchedulerProvider,
    interactor: RestaurantInfoFragmentMVPInteractor,
    globalDTPState: GlobalDTPState
) : DaggerPresenter<ModifyReservationView, RestaurantInfoFragmentMVPInteractor>(interactor, schedulerProvider, CompositeDisposable(), globalDTPState) {

    /**
     * These are the reasons submitModifications refuses. It checks them in the order NO_CHANGES,
     * NO_SELECTION, NOT_FUTURE_TIME, BAD_PHONE_NUMBER, and shows only the first that applies.
     */
    enum class Validations { NO_SELECTION, BAD_PHONE_NUMBER, NO_CHANGES, NOT_FUTURE_TIME }

    /**
     * These are set by init. Reading any of them earlier throws
     * UninitializedPropertyAccessException, and onViewAttached reads restaurant.
     */
    lateinit var originalReservation: Reservation
    lateinit var bookingHelper: BookingHelper
    lateinit var restaurant: Restaurant
    lateinit var availabilityRequest: AvailabilityRequest
    private var analytics: ReservationDetailsOpenTableAnalyticsAdapter? = null

    var isPremiumTheme = false
        private set
    var selectedOffer: RestaurantOffer? = null
        private set
    /**
     * Holds the slots of a tapped group. It is emptied when a single slot is picked, and whether
     * it is empty tells the offer sheet if it is showing a group.
     */
    var groupSlots: List<TimeSlot> = emptyList()
        private set

    private var selectedSlot: TimeSlot? = null
    private var tableAttribute: TableAttribute? = null
    private var diningArea: DiningArea? = null
    private var phoneNumber: String? = null
    private var phoneCountryId: String? = null
    private var specialRequest: String? = null
    private var creditCardLock: CreditCardLock? = null
    private var creditCardType: CardType? = null
    /**
     * A held slot that is waiting for a card lock. setCreditCardLock sends it, and send clears it.
     */
    private var pendingLock: SlotLock? = null
    private var transactionAdapter: ReservationTransactionAdapter? = null

    fun init(reservation: Reservation, analytics: ReservationDetailsOpenTableAnalyticsAdapter, bookingHelper: BookingHelper?) {
        originalReservation = reservation
        this.analytics = analytics
        // A reservation without its restaurant gets one built from the id alone, so the non-null
        // restaurant field is always set.
        restaurant = reservation.restaurant ?: Restaurant(id = reservation.restaurantId)
        isPremiumTheme = restaurant.isPremiumRestaurant
        this.bookingHelper = bookingHelper ?: BookingHelper(slotLockRepository).setRestaurant(restaurant)
        // A helper passed in without a repository is given this presenter's repository.
        if (this.bookingHelper.slotLockRepository == null) {
            this.bookingHelper.slotLockRepository = slotLockRepository
        }
        // The first search asks for the reservation's own party and time, so the times shown
        // surround the booked slot.
        availabilityRequest = AvailabilityRequest(
            partySize = reservation.partySize,
            rids = arrayListOf(restaurant.id.toString())
        ).apply { dateTimeValue = reservation.time }
        selectedOffer = restaurant.getOffer(reservation.offerId)
        // Records the sheet's state at this point as the baseline. onGlobalStateUpdate ignores an
        // update equal to it, so only a new pick on the sheet starts a search.
        lastGlobalState = dtpState.currentStateValue
    }

    /** The date/time/party sheet's choice: the times of that day are shown for that party. */
    override fun onGlobalStateUpdate(newState: GlobalState) {
        // The state held when the screen opened is the search's, not the reservation's.
        val previous = lastGlobalState
        lastGlobalState = newState
        // If there is no baseline, or the state has not changed, only the new state is stored.
        if (previous == null || previous == newState) {
            return
        }
        availabilityRequest.partySize = newState.covers
        availabilityRequest.dateTimeValue = newState.searchTime
        // The old slot belonged to the previous day or party, so it is dropped before the new
        // search.
        selectedSlot = null
        view?.updateDTPButtonLabel(newState.searchTime, newState.covers)
        searchAvailability()
    }

    override fun onViewAttached(view: ModifyReservationView) {
        view.setHeaderTitle(R.string.modify_reservation_title)
        if (restaurant.offers?.isNotEmpty() == true) {
            restaurant.countryCode?.let { view.setupOfferPanel(it) }
        }
        searchAvailability()
    }

    /** The restaurant's times around the asked time for the party. */
    private fun searchAvailability() {
        // Without an interactor nothing is searched and search mode is not shown.
        val interactor = interactor ?: return
        view?.showSearchMode()
        compositeDisposable.add(
            interactor.fetchFullAvailability(availabilityRequest)
                .subscribeOn(schedulerProvider.ioThreadScheduler)
                .observeOn(schedulerProvider.mainThreadScheduler)
                .subscribe({ result ->
                    if (result.availability?.timeSlots.isNullOrEmpty()) {
                        // A null or empty slot list counts as no availability, and the error is
                        // shown from this result. A failed request passes null instead.
                        view?.showTimeSlotError(result, restaurant)
                    } else {
                        // Availability alerts and special access are always passed as false here.
                        view?.showAvailabilityResult(result, result.availability?.hasOffers() == true, false, false, isPremiumTheme)
                    }
                }, { view?.showTimeSlotError(null, restaurant) })
        )
    }

    fun timeSlotSelected(slot: TimeSlot, isSpecialAccess: Boolean = false) =
        timeSlotSelected(slot, true, isSpecialAccess)

    fun timeSlotSelected(slot: TimeSlot, showOffers: Boolean, isSpecialAccess: Boolean) {
        selectedSlot = slot
        // A single pick ends any group choice, so an offer sheet opened later treats the choice as
        // one slot.
        groupSlots = emptyList()
        view?.setSelectedTimeSlot(slot)
        view?.onTimeSlotClicked(slot, restaurant)
        if (isSpecialAccess) {
            view?.showSpecialAccessBanner()
        }
        // The offers listed are the restaurant's offers whose id, as a string, is in the slot's
        // offerIds; for example, offer 12 matches the id "12". If offers are not to be shown, or
        // the slot has none, the offer is cleared and the panel hidden.
        if (showOffers && slot.hasOffers()) {
            val offers = restaurant.offers.orEmpty().filter { slot.offerIds.contains(it.id.toString()) }
            view?.updateOfferSelectionBottomSheet(ArrayList(offers), slot, false)
            view?.displayBottomSheetOfferSelection(false, false)
        } else {
            selectedOffer = null
            view?.displayOfferPanel(false)
        }
    }

    fun timeSlotGroupSelected(slots: List<TimeSlot>) {
        // An empty group does nothing. Otherwise the first slot stands as the selection until the
        // sheet picks another.
        val first = slots.firstOrNull() ?: return
        groupSlots = slots
        selectedSlot = first
        // The offer ids of every slot in the group are pooled, so an offer found on any one slot
        // is listed.
        val ids = slots.flatMap { it.offerIds.orEmpty() }
        val offers = restaurant.offers.orEmpty().filter { ids.contains(it.id.toString()) }
        view?.updateOfferSelectionBottomSheet(ArrayList(offers), first, false)
        view?.displayBottomSheetOfferSelection(false, true)
    }

    fun changeSelectedTimeSlot(slot: TimeSlot?) {
        selectedSlot = slot
        // The button label follows the new slot's time with the current party. A slot without a
        // time leaves the label as it is.
        slot?.dateTime?.let { view?.updateDTPButtonLabel(it, availabilityRequest.partySize) }
    }

    fun onNewTimeSlotSelectionCanceled() {
        selectedSlot = null
        view?.setSelectedTimeSlot(null)
    }

    fun changeSelectedOffer(offer: RestaurantOffer, showTableSelection: Boolean) {
        selectedOffer = offer
        view?.setSelectedOffer(offer, false, showTableSelection)
        if (showTableSelection) {
            view?.displayTableAttributes()
        }
    }

    fun onOffersBottomSheetPanelClicked() {
        view?.displayBottomSheetOfferSelection(false, groupSlots.isNotEmpty())
    }

    fun changeTableAttribute(attribute: TableAttribute, diningArea: DiningArea, environment: DiningEnvironment?) {
        // Stored for the slot lock and the change request; the environment is not kept.
        tableAttribute = attribute
        this.diningArea = diningArea
    }

    /** Holds the picked seating's slot before the change is sent. */
    fun lockSlot(slot: TimeSlot, isSpecialAccess: Boolean) {
        selectedSlot = slot
        if (isSpecialAccess) {
            view?.showSpecialAccessBanner()
        }
    }

    fun changePhoneNumber(number: String, countryId: String) {
        phoneNumber = number
        phoneCountryId = countryId
    }

    fun changeSpecialRequest(request: String) {
        specialRequest = request
    }

    fun setCreditCardType(type: CardType) {
        creditCardType = type
    }

    /** The card that secures the held slot: the change goes on with it. */
    fun setCreditCardLock(lock: CreditCardLock) {
        creditCardLock = lock
        // A lock left waiting by submitModifications is sent as soon as the card lock arrives. If
        // no lock is waiting, the card lock is only kept for a later submit.
        pendingLock?.let { send(it) }
    }

    fun onSCASuccess(requestCode: Int, data: Intent) {
        // The SCA result goes to the adapter of the last send. Before any send there is no adapter
        // and the result is dropped.
        transactionAdapter?.onStripeSCAResult(requestCode, data)
    }

    fun onSCAFailure() {
        view?.hideProgressIndicator()
    }

    /**
     * True when anything differs from the original: a slot whose time or party differs (a party
     * change counts only when a slot is present), a special request other than the notes (missing
     * notes count as empty), a different phone, or a different offer. Offer ids are compared as
     * strings. For example, no offer against no offerId is null versus null, so no change; offer 7
     * against offerId "7" also matches.
     */
    private fun hasChanges(slot: TimeSlot?): Boolean =
        (slot != null && (slot.dateTime != originalReservation.time || availabilityRequest.partySize != originalReservation.partySize)) ||
            (specialRequest != null && specialRequest != (originalReservation.notes ?: "")) ||
            (phoneNumber != null && phoneNumber != originalReservation.number) ||
            selectedOffer?.id?.toString() != originalReservation.offerId

    /** Checks the change, holds its slot, then sends it. */
    fun submitModifications() {
        val view = view ?: return
        val user = userDetailManager.user
        if (user == null || !user.isLoggedIn) {
            view.requireLogin()
            return
        }
        // The view's current slot takes precedence over the one stored here.
        val slot = view.getSelectedTimeSlot() ?: selectedSlot
        when {
            // NO_CHANGES is checked before a missing slot, so an untouched screen reports no
            // changes rather than no selection.
            !hasChanges(slot) -> return view.showValidationError(Validations.NO_CHANGES)
            slot?.dateTime == null -> return view.showValidationError(Validations.NO_SELECTION)
            slot.dateTime.before(Date()) -> return view.showValidationError(Validations.NOT_FUTURE_TIME)
            // A phone that was entered but is blank is refused. A phone that was never entered
            // passes.
            phoneNumber?.isBlank() == true -> return view.showValidationError(Validations.BAD_PHONE_NUMBER)
        }
        // The lock asks for the picked dining area, or else the restaurant's default area, with
        // the picked table attribute, as a standard reservation.
        val request = SlotLockRequest(
            slot!!.dateTime, availabilityRequest.partySize, diningArea?.diningAreaId ?: restaurant.defaultAreaId,
            tableAttribute, ReservationType.Standard
        )
        view.showProgressIndicator()
        compositeDisposable.add(
            slotLockRepository.lockSlot(restaurant.id, request)
                .subscribeOn(schedulerProvider.ioThreadScheduler)
                .observeOn(schedulerProvider.mainThreadScheduler)
                .subscribe({ lock ->
                    if (lock.requiresCreditCard && creditCardLock == null) {
                        // A lock that needs a card, with no card lock yet, is parked here. The
                        // card lock comes back through setCreditCardLock, which then sends this
                        // lock.
                        pendingLock = lock
                        this.view?.hideProgressIndicator()
                        this.view?.showCreditCardForm(restaurant, lock, ReservationType.Standard)
                    } else {
                        send(lock)
                    }
                }, {
                    this.view?.hideProgressIndicator()
                    // On failure, progress is hidden and the view gets the booking helper to
                    // report the failure.
                    this.view?.onSlotLockFailed(bookingHelper)
                })
        )
    }

    /** Sends the change with the held slot; the changed reservation goes back to the caller. */
    private fun send(lock: SlotLock) {
        val view = view ?: return
        val user = userDetailManager.user ?: return
        // Cleared only after the view and user checks pass. Clearing it here keeps a later
        // setCreditCardLock from sending the same lock again.
        pendingLock = null
        // The view builds the base request. The lines below overwrite its restaurant, original
        // reservation, lock, card, seating and diner ids.
        val change: ChangeRequest = view.getChangeRequest(bookingHelper, availabilityRequest).apply {
            rid = restaurant.id
            originalRid = restaurant.id
            originalConfirmationNumber = originalReservation.confirmationNumber
            originalToken = originalReservation.token
            slotLockId = lock.id
            requiresCreditCard = lock.requiresCreditCard
            creditCardLock = this@ModifyReservationPresenter.creditCardLock
            tableAttribute = this@ModifyReservationPresenter.tableAttribute
            // The dining area is replaced only when one was picked; otherwise the view's value
            // stays.
            diningArea?.diningAreaId?.let { diningAreaId = it }
            gpid = user.gpid
            email = user.email
        }
        val adapter = view.getReservationTransactionAdapter(change, restaurant, user)
        // Kept so that onSCASuccess can forward card authentication results to it.
        transactionAdapter = adapter
        adapter.setOnSuccessListener(object : ReservationTransactionAdapter.OnSuccessListener {
            override fun onStartProgress() {
                this@ModifyReservationPresenter.view?.showProgressIndicator()
            }

            override fun onSuccess(reservation: Reservation) {
                // The returned reservation gets the phone number and country that were sent in the
                // change.
                reservation.number = change.phoneNumber
                reservation.countryId = change.phoneCountryId
                this@ModifyReservationPresenter.view?.openReservationConfirmation(reservation)
            }

            override fun onEndProgress() {
                this@ModifyReservationPresenter.view?.hideProgressIndicator()
            }

            override fun onError(errorType: String?) {
                analytics?.reservationError(ReservationType.Standard, errorType)
            }
        })
        // Starts the request. Progress and the outcome come back through the listener set above.
        adapter.fetchResponse()
    }
}
