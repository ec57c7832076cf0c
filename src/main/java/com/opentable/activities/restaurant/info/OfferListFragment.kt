/*
 * Builds a vertical list of offer rows under a LinearLayout from the restaurant's offers and time
 * slots. Each `updateOffers` call clears the list and rebuilds it. The order is a "pop" row when
 * `hasPop` is set, then one row per bookable offer with the available slots tagged for it, then
 * untappable rows for non-bookable offers. `addRow` gives a row a tap handler only when it has
 * slots, and that handler calls `slotClickListener`.
 */
package com.opentable.activities.restaurant.info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.opentable.R
import com.opentable.dataservices.mobilerest.model.TimeSlot
import com.opentable.dataservices.mobilerest.model.restaurant.AvailabilitySlots
import com.opentable.models.RestaurantOffer

/**
 * The restaurant's offers under its time slots: each bookable offer with the slots it can be
 * booked at (a tap books that slot), then the offers no slot fits; shown only while visible to the
 * diner (userVisibleHint).
 */
class OfferListFragment : Fragment() {

    /**
     * This is read at tap time, so it can be set before or after the rows exist. While it is null,
     * taps do nothing.
     */
    private var slotClickListener: TimeSlotViewAdapter.SlotClickListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.offer_list_fragment, container, false)

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Before `onCreateView` there is no view, so only the hint is recorded.
        view?.visibility = if (isVisibleToUser) View.VISIBLE else View.GONE
    }

    fun setSlotClickListener(listener: TimeSlotViewAdapter.SlotClickListener?) {
        slotClickListener = listener
    }

    /**
     * With no availability the slot list is empty, so no row gets a tap handler.
     */
    fun updateOffers(offers: List<RestaurantOffer>?, nonBookableOffers: List<RestaurantOffer>?, hasPop: Boolean, isoCountryCode: String?) =
        updateOffers(offers, nonBookableOffers, null, hasPop, isoCountryCode)

    fun updateOffers(
        offers: List<RestaurantOffer>?,
        nonBookableOffers: List<RestaurantOffer>?,
        availabilitySlots: AvailabilitySlots?,
        hasPop: Boolean,
        isoCountryCode: String?
    ) {
        // Without a view the call returns at once, and these offers are not kept for later.
        val list = view?.findViewById<LinearLayout>(R.id.offer_list_items) ?: return
        // Clearing first makes repeated calls replace the rows instead of appending to them.
        list.removeAllViews()
        // Unavailable slots are dropped before any row filters, so the same slot can appear under
        // several offers.
        val slots = availabilitySlots?.timeSlots.orEmpty().filter { it.isAvailable }
        if (hasPop) {
            addRow(list, getString(R.string.offer_list_pop), null, slots.filter { it.pop })
        }
        // Ids are matched as strings: an offer with id 42 takes the slots whose `offerIds` hold
        // "42". A null `offerIds` matches no offer.
        offers?.forEach { offer ->
            addRow(list, offer.name, offer.description, slots.filter { it.offerIds?.contains(offer.id.toString()) == true })
        }
        nonBookableOffers?.forEach { offer ->
            addRow(list, offer.name, getString(R.string.offer_list_not_bookable), emptyList())
        }
    }

    private fun addRow(list: LinearLayout, name: String?, description: String?, slots: List<TimeSlot>) {
        val row = layoutInflater.inflate(R.layout.offer_list_item, list, false)
        row.findViewById<TextView>(R.id.offer_name).text = name
        row.findViewById<TextView>(R.id.offer_description).apply {
            text = description
            // A null or empty description hides the field, so the row shows only the name.
            visibility = if (description.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        val first = slots.firstOrNull()
        // Rows with no slots get no listener and stay untappable.
        if (first != null) {
            row.setOnClickListener {
                // With one slot, a tap books it through `onSlotClick`. With three slots,
                // `onSlotGroupClick` receives all three.
                if (slots.size == 1) slotClickListener?.onSlotClick(first) else slotClickListener?.onSlotGroupClick(slots)
            }
        }
        list.addView(row)
    }
}
