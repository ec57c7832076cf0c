/*
 * Lists what the modify presenter asks of its screen: header, search mode, availability and its
 * errors, the selected slot, offer sheets and panel, seating, validation errors, progress, card
 * form and confirmation. Some calls return data the presenter builds on. getSelectedTimeSlot
 * supplies the slot at submit, and getChangeRequest and getReservationTransactionAdapter supply
 * the request and adapter used in send.
 */
package com.opentable.activities.reservation.modify

import com.opentable.activities.restaurant.info.BookingHelper
import com.opentable.dataservices.mobilerest.adapter.ReservationAdapter
import com.opentable.dataservices.mobilerest.adapter.ReservationTransactionAdapter
import com.opentable.dataservices.mobilerest.model.AvailabilityRequest
import com.opentable.dataservices.mobilerest.model.DiningArea
import com.opentable.dataservices.mobilerest.model.DiningEnvironment
import com.opentable.dataservices.mobilerest.model.TableAttribute
import com.opentable.dataservices.mobilerest.model.TimeSlot
import com.opentable.dataservices.mobilerest.model.reservation.ChangeRequest
import com.opentable.dataservices.mobilerest.model.reservation.ReservationType
import com.opentable.dataservices.mobilerest.model.reservation.SlotLock
import com.opentable.dataservices.mobilerest.model.restaurant.AvailabilityResult
import com.opentable.helpers.BookingArguments
import com.opentable.models.CustomDayMessage
import com.opentable.models.Reservation
import com.opentable.models.Restaurant
import com.opentable.models.RestaurantOffer
import com.opentable.models.User
import com.opentable.ui.view.PhoneBuddy
import java.util.ArrayList
import java.util.Date

/** The modify screen as its presenter drives it. */
interface ModifyReservationView {
    fun setHeaderTitle(stringRes: Int)
    fun getReservationAdapter(reservation: Reservation): ReservationAdapter
    fun showNetworkError()
    fun initViews()
    fun initDTPButton()
    fun launchDepositConfirmation(bookingHelper: BookingHelper, lockedBookingArguments: BookingArguments, isChangeRequest: Boolean)
    fun showSpecialAccessBanner()
    fun displayOfferPanel(display: Boolean)
    fun getCalendarPickerDate(): Date
    fun setCalendarDate(date: Date?)
    fun clearCalendarDays()
    fun setCalendarSelectedDay(dayOfMonth: Int)
    fun setCalendarCheckedDay(dayOfMonth: Int, checked: Boolean)
    fun updateEnabledPreviousNext(prevEnabled: Boolean, nextEnabled: Boolean)
    fun updateOfferSelectionBottomSheet(offers: ArrayList<RestaurantOffer>?, containingTimeSlot: TimeSlot?, timeSlotRequiresOffer: Boolean)
    fun updateOfferPanel(offerName: String?)
    fun setupOfferPanel(countryCode: String)
    fun onTimeSlotClicked(timeSlot: TimeSlot, restaurant: Restaurant)
    fun displayTableAttributes()
    fun displayBottomSheetOfferSelection(showTableSelection: Boolean, isSlotGroup: Boolean)
    fun handleOnlyStandardAvailable()
    fun requestSlotLock(bookingHelper: BookingHelper, rid: Int, arguments: BookingArguments)
    /**
     * Receives only the first check that failed.
     */
    fun showValidationError(type: ModifyReservationPresenter.Validations)
    fun enableSubmitButton()
    fun disableSubmitButton()
    fun setSubmitButtonColor(colorRes: Int)
    fun showSearchMode()
    /**
     * hasOffer is whether the result's availability has offers.
     */
    fun showAvailabilityResult(
        availabilityResult: AvailabilityResult,
        hasOffer: Boolean,
        availabilityAlertsEnabled: Boolean,
        hasSpecialAccess: Boolean,
        isPremiumTheme: Boolean
    )
    fun setSelectedTimeSlot(timeSlot: TimeSlot?)
    /**
     * Called with the sheet's new time and covers, or with a picked slot's time and the current
     * party.
     */
    fun updateDTPButtonLabel(dateTime: Date, covers: Int)
    fun setTableAttribute(attribute: TableAttribute?, diningArea: DiningArea?, environment: DiningEnvironment?)
    fun showTimeSlotError(availabilityResult: AvailabilityResult?, msg: String, updateViewsForAvailabilityAlert: Boolean = false)
    /**
     * This is the same pair that BookingHelper.resolveErrorMessage takes to choose its message.
     * The result is null when the search request failed.
     */
    fun showTimeSlotError(availabilityResult: AvailabilityResult?, restaurant: Restaurant)
    fun openReservationConfirmation(reservation: Reservation)
    fun showCustomMessages(messages: List<CustomDayMessage>?, datetime: Date?)
    /**
     * After this returns, the presenter sets the restaurant, original reservation, lock, card,
     * seating and diner ids on the request. Whatever the view put in those fields is replaced.
     */
    fun getChangeRequest(bookingHelper: BookingHelper, availabilityRequest: AvailabilityRequest): ChangeRequest
    /**
     * The presenter sets this adapter's success listener before calling fetchResponse. The adapter
     * also receives SCA results through onSCASuccess.
     */
    fun getReservationTransactionAdapter(changeRequest: ChangeRequest, restaurant: Restaurant, user: User): ReservationTransactionAdapter
    fun onSlotLockFailed(bookingHelper: BookingHelper)
    /**
     * Shown when the held slot needs a card. The change goes on only when the card lock comes back
     * through the presenter's setCreditCardLock.
     */
    fun showCreditCardForm(restaurant: Restaurant, slotLock: SlotLock, type: ReservationType)
    fun showProgressIndicator()
    fun hideProgressIndicator()
    fun getPhoneBuddy(): PhoneBuddy
    /**
     * Read at submit, in preference to the presenter's own stored slot.
     */
    fun getSelectedTimeSlot(): TimeSlot?
    fun setSelectedOffer(offer: RestaurantOffer?, showOfferDetail: Boolean, showTableSelection: Boolean)
    fun requireLogin()
    fun showConfirmationDialog()
}
