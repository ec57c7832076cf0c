/*
 * Shows a dialog about an existing reservation and lets the user open it or close the dialog.
 * create builds a Reservation from a history item and the current user's email, and stores it in
 * the arguments. onViewCreated reads it back, from saved state after recreation, which
 * onSaveInstanceState keeps filled. It then fills the texts, the date and time, and the click
 * handlers, in that order. Without a reservation each fill step does nothing, but both buttons are
 * still wired to dismiss.
 */
package com.opentable.dialogs.reservations

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.view.isGone
import androidx.fragment.app.DialogFragment
import com.opentable.R
import com.opentable.activities.reservation.ReservationDetailsActivity
import com.opentable.dataservices.mobilerest.model.user.ReservationHistoryItem
import com.opentable.models.User
import com.opentable.helpers.ReservationHelper
import com.opentable.helpers.ReservationStringResolver
import com.opentable.helpers.UserDetailManager
import com.opentable.models.Reservation
import com.opentable.ui.view.TextViewWithIcon

class DoubleTroubleDialog : DialogFragment() {

    /**
     * Set only by initExtras, and every view step skips its work while it is null.
     */
    private var reservation: Reservation? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(2131558930, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After recreation the saved state replaces the original arguments, and both bundles use
        // the same key.
        initExtras(if (savedInstanceState == null) arguments else savedInstanceState)
        initViews()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(EXTRA_RESERVATION, reservation)
    }

    /**
     * A null bundle leaves the field as it is; a bundle without the key sets it to null.
     */
    fun initExtras(args: Bundle?) {
        args?.let {
            reservation = args.getParcelable(EXTRA_RESERVATION)
        }
    }

    fun initViews() {
        initTextViews()
        initReservationDetails()
        initClickListeners()
    }

    fun initTextViews() {
        reservation?.let { reservation ->
            requireView().findViewById<TextView>(R.id.previous_reservation_restaurant_name).text = reservation.restaurantName
            requireView().findViewById<TextView>(R.id.previous_reservation_notice_text).setText(2131886558)
            // Branch order sets precedence: a reservation flagged as both waitlist and ticketed
            // gets the waitlist texts. Priority seating is checked only when it is neither. Each
            // branch sets the time row's visibility itself.
            when {
                reservation.isWaitlistReservation -> {
                    requireView().findViewById<TextView>(R.id.override_disclaimer).text = getString(2131886559, reservation.restaurantName)
                    requireView().findViewById<Button>(R.id.confirm_action_button).setText(2131886834)
                    requireView().findViewById<TextViewWithIcon>(R.id.previous_reservation_time).isGone = true
                }
                reservation.isTicketedReservation -> {
                    requireView().findViewById<TextView>(R.id.override_disclaimer).text = getString(2131886557, reservation.restaurantName)
                    // The confirm button is hidden here, which leaves only the relabelled cancel
                    // button, and that button only dismisses.
                    requireView().findViewById<Button>(R.id.confirm_action_button).isGone = true
                    requireView().findViewById<Button>(R.id.cancel_action_button).setText(2131887165)
                    requireView().findViewById<TextViewWithIcon>(R.id.previous_reservation_time).isGone = false
                }
                reservation.restaurant?.usesPrioritySeating() == true -> {
                    // The resolver chooses the string resource from the reservation, and the
                    // restaurant name fills its argument.
                    requireView().findViewById<TextView>(R.id.override_disclaimer).text = getString(ReservationStringResolver.getDoubleTroubleDescriptionText(reservation), reservation.restaurantName)
                    requireView().findViewById<Button>(R.id.confirm_action_button).setText(2131886303)
                    requireView().findViewById<TextViewWithIcon>(R.id.previous_reservation_time).isGone = false
                }
                else -> {
                    requireView().findViewById<TextView>(R.id.override_disclaimer).text = getString(2131886555, reservation.restaurantName)
                    requireView().findViewById<Button>(R.id.confirm_action_button).setText(2131886303)
                    requireView().findViewById<TextViewWithIcon>(R.id.previous_reservation_time).isGone = false
                }
            }
        }
    }

    fun initReservationDetails() {
        // The mapper gets the root of the view hierarchy, not the time row itself, along with the
        // reservation's time and party size.
        reservation?.let { reservation ->
            ReservationDialogViewMapper.mapDateTime(requireView().findViewById<TextViewWithIcon>(R.id.previous_reservation_time).rootView, reservation.time, reservation.partySize)
        }
    }

    fun initClickListeners() {
        requireView().findViewById<Button>(R.id.confirm_action_button).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                reservation?.let { reservation ->
                    val helper = ReservationHelper()
                    // Waitlist reservations always go to the details screen, even when the helper
                    // reports them as modifiable.
                    val isModifiableAndNotWaitlist = !reservation.isWaitlistReservation && helper.isModifiable(reservation)
                    // The modify screen is started through the host activity, so its result
                    // returns to the activity and not to this fragment, which is dismissed right
                    // after.
                    if (isModifiableAndNotWaitlist) {
                        // 1010 is the request code for the modify screen result
                        activity?.startActivityForResult(com.opentable.activities.reservation.modify.ModifyReservationActivity.start(v.context, reservation), 1010)
                    } else {
                        startActivity(ReservationDetailsActivity.startFromProfile(v.context, reservation))
                    }
                }
                // Runs whether or not a screen was opened, so with no reservation a tap only
                // closes the dialog.
                dismiss()
            }
        })

        requireView().findViewById<Button>(R.id.cancel_action_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
    }

    companion object {

        const val TAG = "DoubleTroubleDialog"

        private const val EXTRA_RESERVATION = "ExistingReservation"

        @JvmStatic
        fun create(resoHistoryItem: ReservationHistoryItem): DoubleTroubleDialog {
            val args = Bundle()
            // The user is read when create runs, and their email goes into the built Reservation.
            val user: User = UserDetailManager.get().user
            args.putParcelable(EXTRA_RESERVATION,
                    Reservation.createFromJsonResponseObject(resoHistoryItem, user.email))
            return DoubleTroubleDialog().apply { arguments = args }
        }
    }
}
