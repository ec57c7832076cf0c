/*
 * Builds a confirmation dialog from a partner kept in the fragment arguments, which the system
 * restores when it recreates the fragment. The positive button passes the partner's url to
 * launchBrowserUrl, and cancel only closes the dialog.
 */
package com.opentable.activities.restaurant.info.delivery

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.opentable.R
import com.opentable.dataservices.mobilerest.model.restaurant.DeliveryPartner
import com.opentable.utils.launchBrowserUrl

/** Leaving the app to order delivery from a partner: "Order" opens the partner's page. */
class DeliveryPartnerDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Read from the arguments, so the fragment must be built through withDeliveryPartner.
        val partner = requireArguments().getParcelable<DeliveryPartner>(ARG_PARTNER)
        return AlertDialog.Builder(requireContext())
            .setTitle(partner?.name)
            .setMessage(getString(R.string.delivery_partner_leaving, partner?.name))
            .setPositiveButton(R.string.delivery_partner_order) { _, _ -> launchBrowserUrl(partner?.url, context) }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    companion object {
        private const val ARG_PARTNER = "deliveryPartner"

        @JvmStatic
        fun withDeliveryPartner(partner: DeliveryPartner) = DeliveryPartnerDialogFragment().apply {
            // Storing the partner in the arguments, not in a field, keeps it across recreation.
            arguments = Bundle().apply { putParcelable(ARG_PARTNER, partner) }
        }
    }
}
