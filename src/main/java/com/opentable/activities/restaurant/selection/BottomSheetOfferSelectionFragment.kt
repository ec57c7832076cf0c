/*
 * create sets the rows and whether a no-offer choice is offered. The setters supply the listener
 * and the current offer before the dialog is built. onCreateDialog builds a single-choice
 * AlertDialog of offer names with the current offer checked. Every dismissal also reaches
 * listener.onDismiss.
 */
package com.opentable.activities.restaurant.selection

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.opentable.R
import com.opentable.models.RestaurantOffer

/**
 * The sheet that offers a slot's offers: picking one tells the listener (onDone); an empty list
 * tells it there is nothing to pick; cancelling tells onCancel.
 */
class BottomSheetOfferSelectionFragment : DialogFragment() {

    private var items: List<BottomSheetSelectionItem> = emptyList()
    /**
     * When true there is no neutral button, so the user must pick an offer or cancel.
     */
    private var requiresOffer = false
    private var selectedOffer: RestaurantOffer? = null
    private var listener: BottomSheetSelectionFragmentListener? = null

    fun setSelectionFragmentListener(listener: BottomSheetSelectionFragmentListener) {
        this.listener = listener
    }

    fun setSelectedOffer(offer: RestaurantOffer?) {
        selectedOffer = offer
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The empty case is reported, but a dialog is still built and returned.
        if (items.isEmpty()) {
            listener?.onEmptyList(this)
        }
        val names = items.map { (it as BottomSheetSelectionItem.Offer).offer.name ?: "" }.toTypedArray()
        // -1 when no offer is selected or none matches by id, which leaves every row unchecked.
        val checked = items.indexOfFirst { (it as BottomSheetSelectionItem.Offer).offer.id == selectedOffer?.id && selectedOffer != null }
        val builder = AlertDialog.Builder(requireContext())
            .setSingleChoiceItems(names, checked) { _, which -> listener?.onDone(items[which], this) }
            .setNegativeButton(R.string.cancel) { _, _ -> listener?.onCancel(this) }
        if (!requiresOffer) {
            // A null item tells the listener to book without an offer.
            builder.setNeutralButton(R.string.modify_reservation_no_offer) { _, _ -> listener?.onDone(null, this) }
        }
        return builder.create()
    }

    override fun onDismiss(dialog: android.content.DialogInterface) {
        super.onDismiss(dialog)
        listener?.onDismiss()
    }

    companion object {
        fun create(
            items: ArrayList<BottomSheetSelectionItem>,
            countryCode: String?,
            timeSlotRequiresOffer: Boolean,
            showNoOffer: Boolean
        ) = BottomSheetOfferSelectionFragment().apply {
            this.items = items
            // Example: timeSlotRequiresOffer false and showNoOffer true give false, so the
            // no-offer button appears; either other flag forces true.
            this.requiresOffer = timeSlotRequiresOffer || !showNoOffer
        }
    }
}
