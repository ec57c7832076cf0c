/*
 * Shows the Chase dining info modal and fills it according to the presenter's Chase verification
 * flag and a copy feature flag. onCreateView must run before onViewCreated, because initViews
 * reads the binding that onCreateView assigns. Verified users see a single close button. Everyone
 * else gets a verify button that opens the login-to-verify form, tagged with an entry point name
 * read from the arguments, and a "no thanks" button that goes back. Host-activity calls are
 * skipped when the host is not a DiningProgramsActivity.
 */
package com.opentable.diningprograms.infomodal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.opentable.R
import com.opentable.databinding.FragmentChaseDiningInfoModalBinding
import com.opentable.diningprograms.DiningProgramsActivity
import com.stripe.android.R as StripeR
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class ChaseDiningInfoFragment :
    Hilt_ChaseDiningInfoFragment<ChaseDiningInfoPresenter>(),
    ChaseDiningInfoContract.View {
    /**
     * Assigned in onCreateView; any read before that throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentChaseDiningInfoModalBinding

    companion object {
        /**
         * Sets no arguments, so unless the caller adds an entry_point_name later, the verify
         * button reports "program_info_modal".
         */
        fun createInstance() = ChaseDiningInfoFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentChaseDiningInfoModalBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {
        // The status bar colour changes only when the fragment is attached, has a context, and its
        // host is a DiningProgramsActivity.
        activity
            ?.takeIf { context != null }
            ?.let {
                (activity as? DiningProgramsActivity)?.setStatusBarColor(
                    ContextCompat.getColor(requireContext(), R.color.black),
                )
            }
        (activity as? DiningProgramsActivity)?.setStatusBarAppearance(false)

        binding.apply {
            val chaseDiningVerifyButton = this.chaseDiningVerifyButton
            val chaseDiningNoThanks = this.chaseDiningNoThanks
            val chaseDiningInfoModalDescription = this.chaseDiningInfoModalDescription

            // The resource is parsed as HTML, so markup in the string shows as styled text instead
            // of literal tags.
            chaseDiningInfoModalDescription.text =
                HtmlCompat.fromHtml(getString(R.string.cdp_info_modal_description), HtmlCompat.FROM_HTML_MODE_LEGACY)

            // The whole description view is the tap target, not a span inside it; a tap opens
            // terms and conditions with true.
            chaseDiningInfoModalDescription.setOnClickListener {
                (activity as? DiningProgramsActivity)?.handleTermsAndConditions(true)
            }

            // The v2 resource is a format string that takes the subtitle's current layout text as
            // its argument, so that text is embedded in the new copy rather than discarded.
            if (presenter.featureConfigManager.isChaseBookingCopyEnabled()) {
                accessSubTitleTwo.text =
                    getString(
                        R.string.cdp_info_modal_access_card_1_description_v2,
                        accessSubTitleTwo.text,
                    )
            }

            // Verification is read once here while the view is set up; if it changes while the
            // modal is open, the buttons are not rebuilt.
            if (presenter.isChaseVerified) {
                chaseDiningNoThanks.visibility = View.GONE
                chaseDiningVerifyButton.text = getString(StripeR.string.close)
                chaseDiningVerifyButton.setOnClickListener {
                    activity?.onBackPressedDispatcher?.onBackPressed()
                }
            } else {
                // A missing arguments bundle, a missing key or a null value all give "".
                val entryPointName =
                    this@ChaseDiningInfoFragment.arguments?.getString(
                        "entry_point_name",
                        "",
                    ) ?: ""
                // An empty name falls back to "program_info_modal": no argument reports
                // "program_info_modal", while "home" reports "home".
                chaseDiningVerifyButton.setOnClickListener {
                    (activity as? DiningProgramsActivity)?.handleLoginToVerifyForm(entryPointName.takeIf { it.isNotEmpty() } ?: "program_info_modal")
                }
                chaseDiningNoThanks.setOnClickListener {
                    activity?.onBackPressedDispatcher?.onBackPressed()
                }
            }
        }
    }
}
