/*
 * Lists the experience's add-ons, each with a count and - and + buttons, and keeps the counts in
 * the interactor's shared addOnsData map so the summary step reads the same choices. When the map
 * is empty on showing, it is filled from the offer in the arguments with every quantity at zero.
 * Each tap changes the item's quantity in place and rebuilds the whole list. Continue asks the
 * host activity, when it is an ExperienceAddOnsState, to show the summary.
 */
package com.opentable.experience.transaction.addons

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.opentable.R
import com.opentable.confirmation.experience.addons.ExperienceAddOnsState
import com.opentable.dataservices.mobilerest.model.ExperienceAddOnsAvailabilityType
import com.opentable.experience.ExperienceDetailAdapter
import com.opentable.models.RestaurantOffer
import com.opentable.mvp.PresenterComponentProvider
import java.util.Date

/**
 * The add-ons step of an experience checkout: how many of each of the offer's add-ons the checkout
 * holds, changed with - and +; continue goes on to the summary.
 */
class ExperiencesAddOnsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_experience_add_ons, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        showAddOns(view)
        view.findViewById<View>(R.id.continue_btn).setOnClickListener {
            (activity as? ExperienceAddOnsState)?.showSummaryFragment()
        }
    }

    private fun showAddOns(view: View) {
        val list = view.findViewById<LinearLayout>(R.id.experience_add_ons_list)
        // Rebuilding drops the previous rows, so a tap does not append a second copy of the list.
        list.removeAllViews()
        // Without a presenter component there is nothing to show or change, so the list stays
        // empty.
        val addOns = (activity as? PresenterComponentProvider)?.component?.experienceInteractor?.addOnsData ?: return
        // The checkout starts with the offer's add-ons, none picked.
        if (addOns.isEmpty()) {
            // Add-ons without an itemId are skipped because the map is keyed by it, and a repeated
            // itemId keeps only the last one. The linked map keeps the offer's order for the rows.
            arguments?.getParcelable<RestaurantOffer>("reservationOffer")?.addOnsSummary?.addOns?.forEach { addOn ->
                addOn.itemId?.let { addOns[it] = addOn.copy(quantity = 0) }
            }
        }
        addOns.values.forEach { addOn ->
            val holder = ExperienceDetailAdapter.ItemHolder(layoutInflater.inflate(R.layout.experience_detail_item, list, false))
            holder.bind(addOn.name, addOn.quantity.toString())
            // Minus is disabled at zero, so a quantity never goes below 0. For example, 1 and then
            // minus gives 0, and minus is then disabled.
            holder.addAction("-", addOn.quantity > 0) { addOn.quantity -= 1; showAddOns(view) }
            // The stored item itself is changed, so the map sees the new quantity without being
            // written again.
            holder.addAction("+", true) { addOn.quantity += 1; showAddOns(view) }
            list.addView(holder.itemView)
        }
    }

    companion object {
        const val TAG = "ExperiencesAddOnsFragment"

        fun newInstance(
            offer: RestaurantOffer?,
            rid: String?,
            restaurantName: String?,
            covers: Int,
            date: Date,
            addOnsAvailabilityType: ExperienceAddOnsAvailabilityType,
            isPremiumTheme: Boolean
        ): ExperiencesAddOnsFragment = ExperiencesAddOnsFragment().apply {
            // The date is stored as epoch milliseconds and the add-ons type as a Serializable.
            arguments = Bundle().apply {
                putParcelable("reservationOffer", offer)
                putString("restaurantId", rid)
                putString("restaurantName", restaurantName)
                putInt("partySize", covers)
                putLong("searchTime", date.time)
                putSerializable("expAddOnsType", addOnsAvailabilityType)
                putBoolean("extraPremiumTheme", isPremiumTheme)
            }
        }
    }
}
