/*
 * Binds a premium-access dining item to its note view. A non-null partner name selects the partner
 * presentation; otherwise the view is set up from the item's reservation and points.
 */
package com.opentable.diningmode

import android.view.View
import com.opentable.R
import com.opentable.ui.view.PremiumAccessView
import kotlinx.android.extensions.LayoutContainer

class DiningModePremiumAccessViewHolder(override val containerView: View)
    : DiningModeFullViewHolder(containerView), LayoutContainer {

    fun bind(premiumAccessItem: DiningModeItem.PremiumAccess) {
        val partnerName = premiumAccessItem.partnerName
        val premiumAccessView = containerView.findViewById<PremiumAccessView>(R.id.premium_table_note)
        // A null partner name falls through to the points setup.
        if (partnerName != null) {
            premiumAccessView.setupForPremiumAccessPartner(partnerName)
        } else {
            premiumAccessView.setupForPoints(premiumAccessItem.reservation, premiumAccessItem.points)
        }
    }
}
