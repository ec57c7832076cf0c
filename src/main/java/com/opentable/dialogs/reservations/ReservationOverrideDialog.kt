/*
 * Asks whether to override a previous reservation or waitlist entry. It shows that entry's
 * restaurant, notice, disclaimer and date, and reports the user's choice to analytics and to an
 * ActionListener. create packs the previous history item, the current restaurant and type, both
 * times and the party size into the arguments. onViewCreated unpacks them, fills the views,
 * records that the dialog was shown, and then wires the buttons. Both buttons log the choice,
 * notify the listener if one is set, and dismiss. A pause also dismisses the dialog and clears the
 * listener.
 */
package com.opentable.dialogs.reservations

import android.app.DialogFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.opentable.R
import com.opentable.analytics.adapters.DoubleTroubleOverrideAnalyticsAdapter
import com.opentable.dataservices.mobilerest.model.reservation.ReservationType
import com.opentable.dataservices.mobilerest.model.user.ReservationHistoryItem
import com.opentable.helpers.ReservationStringResolver
import com.opentable.models.Restaurant
import com.opentable.ui.view.TextViewWithIcon
import java.util.Date
import timber.log.Timber

class ReservationOverrideDialog : DialogFragment() {

    private var previousReservation: ReservationHistoryItem? = null
    private var currentRestaurant: Restaurant? = null
    private var previousResoTime: Date? = null
    private var currentResoTime: Date? = null
    private var currentResoType: ReservationType? = null
    /**
     * Stays 0 until initExtras runs, and a missing key also reads as 0.
     */
    private var previousPartySize: Int = 0
    private val reservationStringResolver = ReservationStringResolver
    /**
     * Set from outside through setActionListener. While it is null, button taps are only logged
     * and then dismiss the dialog.
     */
    private var listener: ActionListener? = null
    /**
     * Created in onViewCreated; before that it is null and every analytics call is skipped.
     */
    private var analytics: DoubleTroubleOverrideAnalyticsAdapter? = null

    interface ActionListener {
        fun onConfirmOverride()
        fun onCancelOverride()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(2131558930, container, false)
        return view
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initExtras(if (savedInstanceState == null) arguments else savedInstanceState)
        initViews()
        initAnalytics()
        // initAnalytics must run first, because this call goes through a nullable reference and
        // would otherwise be dropped. The call reports both reservation types and both times.
        analytics?.dialogShown(previousReservation?.type, this.currentResoType, previousResoTime, currentResoTime)
        getView().findViewById<Button>(R.id.confirm_action_button).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                onConfirmOverride()
            }
        })
        getView().findViewById<Button>(R.id.cancel_action_button).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                onCancelOverride()
            }
        })
    }

    override fun onPause() {
        super.onPause();
        // Any pause closes the dialog, and the listener is cleared so the dialog holds no
        // reference to the host afterwards.
        dismiss();
        setActionListener(null);
    }

    fun setActionListener(listener: ActionListener?) {
        this.listener = listener
    }

    fun initExtras(args: Bundle?) {
        args?.let {
            currentRestaurant = args.getParcelable(EXTRA_CURRENT_RESTAURANT)
            previousReservation = args.getParcelable(EXTRA_PREVIOUS_RESERVATION)
            // A missing time (create logs a warning instead of storing it) leaves the previous time
            // null; a missing current time reads as 0, giving the epoch date rather than null.
            previousResoTime = if (args.containsKey(EXTRA_PREVIOUS_RESERVATION_TIME)) Date(args.getLong(EXTRA_PREVIOUS_RESERVATION_TIME)) else null
            currentResoTime = Date(args.getLong(EXTRA_CURRENT_RESERVATION_TIME))
            previousPartySize = args.getInt(EXTRA_RESERVATION_PARTY_SIZE)
            currentResoType = args.getSerializable(EXTRA_CURRENT_RESERVATION_TYPE) as ReservationType
        }
    }

    fun initViews() {
        initReservationSpecificText()
        initRestaurantText()
        initTimeAndPartySize()
    }

    fun initAnalytics() {
        analytics = DoubleTroubleOverrideAnalyticsAdapter()
    }

    fun initReservationSpecificText() {
        // The resolver gets the host activity, the previous reservation, the current restaurant
        // and the current type, and supplies the disclaimer for both branches below.
        val overrideResolver = OverrideDetailResolver(activity, previousReservation, currentRestaurant, currentResoType)

        // Standard, premium and ticketed entries show the existing-reservation notice with the
        // time row visible. A remote waitlist entry gets a fixed notice with the time row hidden.
        // A null or other type leaves the layout's own contents.
        when (previousReservation?.type) {
            ReservationType.Standard, ReservationType.Premium, ReservationType.Ticketed -> {
                val currentResoToExistingText = reservationStringResolver.getExistingReservationFoundText(previousReservation)
                getView().findViewById<TextView>(R.id.previous_reservation_notice_text).setText(currentResoToExistingText)
                getView().findViewById<TextViewWithIcon>(R.id.previous_reservation_time).visibility = View.VISIBLE

                val description = overrideResolver.reservationOverrideMessage
                getView().findViewById<TextView>(R.id.override_disclaimer).text = description
            }
            ReservationType.RemoteWaitlist -> {
                getView().findViewById<TextView>(R.id.previous_reservation_notice_text).setText(2131887209)
                getView().findViewById<TextViewWithIcon>(R.id.previous_reservation_time).visibility = View.GONE

                val description = overrideResolver.waitlistOverrideMessage
                getView().findViewById<TextView>(R.id.override_disclaimer).text = description
            }
            else -> Unit
        }

        // This shows a different message if we're in a double trouble flow originating from a waitlist request, or from a reso request.
        getView().findViewById<Button>(R.id.confirm_action_button)
            .text = getString(if (currentResoType == ReservationType.RemoteWaitlist) 2131887197 else reservationStringResolver.getDoubleTroubleConfirmButtonText(currentRestaurant))
    }

    fun initRestaurantText() {
        val restaurantName = getView().findViewById<TextView>(R.id.previous_reservation_restaurant_name)
        // This is null when the history item or its restaurant is missing, and the name view is
        // then left empty.
        restaurantName.text = previousReservation?.restaurant?.name
    }

    fun initTimeAndPartySize() {
        // Only the date row is filled here. With no stored previous time the mapper is skipped and
        // the row keeps its layout contents.
        val reservationDate = getView().findViewById<TextViewWithIcon>(R.id.previous_reservation_date)
        previousResoTime?.let { previousResoTime ->
            ReservationDialogViewMapper.mapDateTime(reservationDate.rootView, previousResoTime, previousPartySize)
        }
    }

    /**
     * Analytics is told first, with true, then the listener is called, then the dialog is
     * dismissed. onCancelOverride follows the same order with false.
     */
    fun onConfirmOverride() {
        analytics?.dialogOptionSelected(true)
        listener?.onConfirmOverride()
        dismiss()
    }

    fun onCancelOverride() {
        analytics?.dialogOptionSelected(false)
        listener?.onCancelOverride()
        dismiss()
    }

    companion object {

        const val TAG = "ReservationOverrideDialog"

        private const val EXTRA_PREVIOUS_RESERVATION = "PreviousReservation"
        private const val EXTRA_CURRENT_RESTAURANT = "CurrentRestaurant"
        private const val EXTRA_PREVIOUS_RESERVATION_TIME = "PreviousReservationTime"
        private const val EXTRA_CURRENT_RESERVATION_TIME = "CurrentReservationTime"
        private const val EXTRA_RESERVATION_PARTY_SIZE = "ReservationPartySize"
        private const val EXTRA_CURRENT_RESERVATION_TYPE = "CurrentReservationType"

        /**
         * Times are stored as epoch milliseconds, the type as a Serializable, and the history item
         * and restaurant as Parcelables.
         */
        @JvmStatic
        fun create(previousReso: ReservationHistoryItem,
                   currentRestaurant: Restaurant,
                   currentReservationType: ReservationType,
                   previousReservationTime: Date?,
                   currentReservationTime: Date?,
                   partySize: Int): ReservationOverrideDialog {

            val args = Bundle()
            args.putParcelable(EXTRA_PREVIOUS_RESERVATION, previousReso)
            args.putParcelable(EXTRA_CURRENT_RESTAURANT, currentRestaurant)
            // Null times are skipped instead of stored, so initExtras later reads the previous one as
            // null and the current one as 0.
            if (previousReservationTime != null) {
                args.putLong(EXTRA_PREVIOUS_RESERVATION_TIME, previousReservationTime.time)
            } else {
                // Only a warning is logged, and the dialog is still built without this key.
                Timber.w("PreviousReservationTime is null")
            }
            if (currentReservationTime != null) {
                args.putLong(EXTRA_CURRENT_RESERVATION_TIME, currentReservationTime.time)
            } else {
                Timber.w("CurrentReservationTime is null")
            }
            // The party size is always stored, even 0, and it is later shown beside the previous
            // reservation's date.
            args.putInt(EXTRA_RESERVATION_PARTY_SIZE, partySize)
            args.putSerializable(EXTRA_CURRENT_RESERVATION_TYPE, currentReservationType)

            return ReservationOverrideDialog().apply { arguments = args }
        }
    }
}
