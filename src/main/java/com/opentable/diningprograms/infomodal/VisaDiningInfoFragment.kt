/*
 * Shows the Visa dining info modal and picks one of three setups from the presenter's Visa flags.
 * Full Visa verification is checked first, then events-program verification, and anything else
 * gets the default setup, so a user with both flags gets the fully verified view. The binding is
 * assigned in onCreateView and read by the other methods afterward. In every case the close button
 * returns through the back dispatcher.
 */
package com.opentable.diningprograms.infomodal

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.opentable.R
import com.opentable.databinding.FragmentVisaDiningInfoBinding
import com.opentable.diningprograms.DiningProgramsActivity
import com.opentable.helpers.CountryHelper
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class VisaDiningInfoFragment : Hilt_VisaDiningInfoFragment<VisaDiningInfoPresenter>(),
    VisaDiningInfoContract.View {
    private lateinit var binding: FragmentVisaDiningInfoBinding

    companion object {
        fun createInstance() = VisaDiningInfoFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentVisaDiningInfoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {
        val entryPointName = this@VisaDiningInfoFragment.arguments?.getString("entry_point_name", "") ?: ""
        val modalContent = binding
        val verifyButton = modalContent.visaDiningInfoVerifyButton
        (activity as? DiningProgramsActivity)?.setStatusBar()
        // Fully verified users see the info text and the access level with its layout text, and no
        // verify button.
        if (presenter.isUserVisaVerified) {
            setVisaDiningInfoText()
            verifyButton.visibility = View.GONE
            modalContent.visaDiningInfoAccessLevel.visibility = View.VISIBLE
        } else if (presenter.isUserVisaEventsProgramVerified) {
            modalContent.visaDiningInfoAccessLevel.visibility = View.VISIBLE
            modalContent.visaDiningInfoAccessLevel.text = getString(R.string.enjoy_complimentary_visa_verified_access)
            if (entryPointName == "experience_profile") {
                verifyButton.visibility = View.GONE
            } else {
                verifyButton.text = getString(R.string.add_to_your_visa_card)
            }
            setDefaultViews(entryPointName)
        } else {
            setDefaultViews(entryPointName)
        }
        modalContent.visaDiningInfoCloseButton.setOnClickListener {
            activity?.onBackPressedDispatcher?.onBackPressed()
        }
    }

    /**
     * LinkMovementMethod makes the clickable spans in the returned text respond to taps; without
     * it, links would render but do nothing.
     */
    fun setVisaDiningInfoText() {
        val text = binding.visaDiningInfoText
        text.text = CountryHelper.getInstance().getFidelityVisaLinks(R.string.cdp_info_description)
        text.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Used by both unverified paths; an empty entry point name is reported as
     * "program_info_modal".
     */
    fun setDefaultViews(entryPointName: String) {
        setVisaDiningInfoText()
        binding.visaDiningInfoVerifyButton.setOnClickListener {
            (activity as? DiningProgramsActivity)?.handleLoginToVerifyForm(entryPointName.takeIf { it.isNotEmpty() } ?: "program_info_modal")
        }
    }
}
