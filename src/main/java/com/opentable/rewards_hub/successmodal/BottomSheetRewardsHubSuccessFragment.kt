/*
 * Shows the rewards success message as a bottom sheet dialog. onCreateView hooks a show listener
 * onto the dialog and inflates the layout. onViewCreated then fills in the user's first name from
 * the presenter, records in shared preferences that the modal was seen, and makes the continue
 * button dismiss the sheet. The companion factory applies the dialog style when it builds the
 * fragment, before any dialog is created.
 */
package com.opentable.rewards_hub.successmodal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.edit
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.opentable.OpenTableApplication
import com.opentable.databinding.BottomSheetRewardsHubSuccessBinding
import com.stripe.android.R
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class BottomSheetRewardsHubSuccessFragment :
    Hilt_BottomSheetRewardsHubSuccessFragment<BottomSheetRewardsHubSuccessPresenter>(),
    BottomSheetRewardsHubSuccessContract.View {

    private lateinit var binding: BottomSheetRewardsHubSuccessBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // In a DialogFragment the dialog is created before onCreateView runs, so the listener
        // attaches to a real dialog here; it only fires once the sheet is first shown.
        setDialog()
        binding = BottomSheetRewardsHubSuccessBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The name comes straight from the presenter's user record, so it reflects whatever user
        // is loaded when the view is built.
        binding.welcomeUsername.text =
            getString(com.opentable.R.string.rr_sucess_modal_user_name_title, presenter.getUserName())

        // The flag is written each time the view is created, not only on the first showing, and it
        // is set as soon as the sheet appears, not when the user taps continue.
        val sharedPref = OpenTableApplication.getSharedPreferences()
        sharedPref.edit {
            putBoolean("rewardsHubSuccessModalViewed", true)
        }

        binding.continueBtn.setOnClickListener { dismiss() }
    }

    // expands the bottom sheet when shown, full width on tablets
    private fun setDialog() {
        dialog?.setOnShowListener { di ->
            val isTablet = (context?.resources?.getBoolean(com.opentable.R.bool.is_tablet) == true)
            if (isTablet) {
                dialog?.window?.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
            // The listener receives the shown dialog, which is assumed to be a BottomSheetDialog;
            // any other dialog type would throw here.
            val bottomSheetDialog = di as BottomSheetDialog
            val bottomSheet =
                bottomSheetDialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            bottomSheet?.let {
                val behavior: BottomSheetBehavior<View> = BottomSheetBehavior.from(it)
                // Forcing the expanded state keeps tall content from opening in the collapsed,
                // partly hidden position.
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    companion object {
        const val TAG = "BottomSheetRewardsHubSuccessFragment"

        fun newInstance(): BottomSheetRewardsHubSuccessFragment {
            val fragment = BottomSheetRewardsHubSuccessFragment()
            fragment.setStyle(2132017473, R.style.Theme_Design_BottomSheetDialog)
            return fragment
        }
    }
}
