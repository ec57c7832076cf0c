/*
 * Builds a dining-program benefits screen from the verification flags in the injected
 * DiningProgramsVerificationState and the toggles in FeatureConfigManager. It sets visibility,
 * check icons, text and click handlers on the inflated binding. onCreateView inflates the binding,
 * then onViewCreated calls initViews, which fills in the toolbar, the showVisaDetails block and
 * the showChaseDetails block before sending one analytics event with all three verification flags.
 * Click handlers either forward to DiningProgramsActivity methods, doing nothing when the host is
 * another activity type, or open GenericWebViewActivity.
 */
package com.opentable.diningprograms

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.text.HtmlCompat
import com.opentable.R
import com.opentable.activities.GenericWebViewActivity
import com.opentable.databinding.FragmentVisaDiningBenefitsBinding
import com.opentable.diningprograms.analytics.VisaDiningAnalyticsAdapter
import com.opentable.helpers.CountryHelper
import com.opentable.utils.FeatureConfigManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class DiningProgramsBenefitsFragment : Hilt_DiningProgramsBenefitsFragment() {
    @Inject
    lateinit var visaAnalyticsAdapter: VisaDiningAnalyticsAdapter

    @Inject
    lateinit var diningProgramsVerificationState: DiningProgramsVerificationState

    /**
     * Assigned in onCreateView, and every helper below reads it, so calling any of them earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentVisaDiningBenefitsBinding

    companion object {
        fun createInstance(): DiningProgramsBenefitsFragment =
            DiningProgramsBenefitsFragment().apply { arguments = arguments }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager attaches the returned root to the
        // container itself.
        binding = FragmentVisaDiningBenefitsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        initViews()
    }

    private fun initViews() {
        val featureConfigManager = FeatureConfigManager.get()
        val verifyButton = binding.visaDiningVerifyButton
        setStatusBar()
        showVisaDetails()
        showChaseDetails(
            featureConfigManager.isChaseEventsSectionEnabled(),
            featureConfigManager.isChaseNewCardmemberSectionEnabled(),
            featureConfigManager.isChaseBookingCopyEnabled(),
        )

        // Verified users get no verify button. For everyone else, a tap asks
        // DiningProgramsActivity for the login-to-verify form, passing "benefits" as the source.
        if (diningProgramsVerificationState.isUserChaseVerified()) {
            verifyButton.visibility = View.GONE
        } else {
            verifyButton.setOnClickListener {
                (activity as? DiningProgramsActivity)?.handleLoginToVerifyForm("benefits")
            }
        }
        // This runs on every view creation, so a recreated view, for example one restored from the
        // back stack, records the screen again.
        visaAnalyticsAdapter.trackBenefitsScreen(
            diningProgramsVerificationState.isUserVisaEventsProgramVerified(),
            diningProgramsVerificationState.isUserVisaVerified(),
            diningProgramsVerificationState.isUserChaseVerified(),
        )
    }

    private fun setStatusBar() {
        // The when has a single branch, so any other host activity leaves the status bar
        // unchanged.
        when (val activity = activity) {
            is DiningProgramsActivity -> activity.setStatusBar()
        }
        with(binding.toolbar) {
            navigationContentDescription = getString(R.string.content_description_navigate_back)
            setNavigationOnClickListener {
                // Back goes through the activity's dispatcher, so any registered back callbacks
                // still run before the default behaviour.
                activity?.onBackPressedDispatcher?.onBackPressed()
            }
        }
    }

    private fun showVisaDetails() {
        val visaDiningBenefitsText = binding.visaDiningBenefitsText
        visaDiningBenefitsText.text =
            CountryHelper.getInstance().getFidelityVisaLinks(R.string.visa_dining_benefits_details)
        // LinkMovementMethod makes the link spans in this text respond to taps. Without it they
        // render but ignore taps.
        visaDiningBenefitsText.movementMethod = LinkMovementMethod.getInstance()

        binding.visaDiningAccessLevel.exploreVisaEvents.visibility = View.VISIBLE
        binding.visaDiningAccessLevel.exploreVisaDining.visibility = View.VISIBLE

        val isVisaEventsProgramVerified =
            diningProgramsVerificationState.isUserVisaEventsProgramVerified()
        val isVisaDiningProgramVerified =
            diningProgramsVerificationState.isUserVisaVerified()
        // The header check shows if either flag is true, while each row below gets its own icon.
        // For example, events verified and dining not gives a visible header check, a checked
        // events row and an unchecked dining row.
        if (isVisaEventsProgramVerified || isVisaDiningProgramVerified) {
            binding.visaDiningBenefitsCheck.visibility = View.VISIBLE
        }
        binding.visaDiningAccessLevel.visaDiningCheck.visibility = View.VISIBLE
        binding.visaDiningAccessLevel.visaEventsCheck.visibility = View.VISIBLE
        binding.visaDiningAccessLevel.visaEventsCheck.setImageResource(
            if (isVisaEventsProgramVerified) R.drawable.ic_check_black else R.drawable.ic_uncheck,

        )
        binding.visaDiningAccessLevel.visaDiningCheck.setImageResource(
            if (isVisaDiningProgramVerified) R.drawable.ic_check_black else R.drawable.ic_uncheck,

        )
        val visaDiningEligibilityText = binding.visaDiningAccessLevel.visaDiningEligibilityText
        // Argument order matters: formatVisaDiningEligibilityText takes the dining flag first,
        // then the events flag.
        visaDiningEligibilityText.text =
            formatVisaDiningEligibilityText(
                isVisaDiningProgramVerified,
                isVisaEventsProgramVerified,
            )
        visaDiningEligibilityText.movementMethod = LinkMovementMethod.getInstance()

        binding.visaDiningAccessLevel.exploreVisaEvents.setOnClickListener {
            (activity as? DiningProgramsActivity)?.handleVisaEventsMarketingPage()
        }

        binding.visaDiningAccessLevel.exploreVisaDining.setOnClickListener {
            (activity as? DiningProgramsActivity)?.handleLandingScreen("benefits")
        }
    }

    /**
     * Returns HTML with a help link only when the events program is verified and dining is not.
     * The other three flag combinations all return the plain sync-account string. The link is
     * tappable only because the caller sets a movementMethod afterwards.
     */
    fun formatVisaDiningEligibilityText(
        userVisaVerified: Boolean,
        userVisaEventsProgramVerified: Boolean,
    ): CharSequence =
        if (userVisaEventsProgramVerified && !userVisaVerified) {
            HtmlCompat.fromHtml(
                getString(
                    R.string.dining_benefits_link_to_visa_dining_collection,
                    CountryHelper.getInstance().helpVisaDiningCollectionLink,
                ),
                HtmlCompat.FROM_HTML_MODE_LEGACY,
            )
        } else {
            this.getString(R.string.dining_benefits_sync_visa_account)
        }

    fun showChaseDetails(
        isChaseEventsSectionEnabled: Boolean,
        isChaseCardmemberSectionEnable: Boolean,
        isChaseBookingCopyEnabled: Boolean,
    ) {
        // One flag drives both this header check and iconRes below, so every icon in this block
        // shows the same checked or unchecked state.
        val isChaseVerified = diningProgramsVerificationState.isUserChaseVerified()
        binding.chaseDiningBenefitsCheckV2.visibility =
            if (isChaseVerified) View.VISIBLE else View.GONE

        // Link to Chase dining
        binding.exploreChaseDining.visibility = View.GONE
        binding.chaseDiningAccessLevel.accessLevel.visibility = View.VISIBLE
        binding.chaseDiningAccessLevel.exploreParticipatingRestaurants.setOnClickListener {
            (activity as? DiningProgramsActivity)?.handleLandingScreen("benefits", true)
        }

        // Shared by the statement-credit and dining-access icons, and by the events icon when that
        // section is enabled.
        val iconRes = if (isChaseVerified) R.drawable.ic_check_black else R.drawable.ic_uncheck
        binding.chaseDiningAccessLevel.chaseStatementCreditAccessIcon.setImageResource(iconRes)
        binding.chaseDiningAccessLevel.chaseDiningAccessIcon.setImageResource(iconRes)

        // Chase events
        if (isChaseEventsSectionEnabled) {
            binding.chaseDiningAccessLevel.chaseEvents.visibility = View.VISIBLE
            binding.chaseDiningAccessLevel.chaseEventsIcon.setImageResource(iconRes)
            binding.chaseDiningAccessLevel.exploreChaseEvents.apply {
                setOnClickListener {
                    // The web page launches from the button's own context, and the tap is then
                    // tracked regardless of whether a launch happened.
                    this.context?.let { context ->
                        val chaseEventsUrl = "https://www.tablebooking.example/c/summer-events"
                        startActivity(GenericWebViewActivity.startWithUrl(context, chaseEventsUrl, ""))
                    }
                    visaAnalyticsAdapter.trackChaseEventsTapped()
                }
            }
        }

        // The string is formatted around the view's current text, so calling showChaseDetails
        // twice on the same binding would wrap the text a second time.
        if (isChaseBookingCopyEnabled && isChaseVerified) {
            val currentText = binding.chaseDiningAccessLevel.chaseStatementCreditText.text
            binding.chaseDiningAccessLevel.chaseStatementCreditText.text =
                getString(R.string.chase_statement_credit_booking_within_24_hours_after_dining, currentText)
        }

        // The new-cardmember section appears only when its toggle is on and the user is not
        // verified, so verified users never see it even with the toggle enabled.
        if (isChaseCardmemberSectionEnable && !isChaseVerified) {
            binding.newCardmemberSection.apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    this.context?.let { context ->
                        val joinNowUrl = "https://cards.bankpartner.example/apply?CELL=64HL"
                        startActivity(GenericWebViewActivity.startWithUrl(context, joinNowUrl, ""))
                    }
                    visaAnalyticsAdapter.trackChaseNewMemberTapped()
                }
            }
        }

        binding.chaseSection.visibility = View.VISIBLE
        // No movement method is set on this text, so link spans in the HTML do not open anything.
        // A tap anywhere on the view goes to handleTermsAndConditions(true).
        binding.chaseDiningBenefitsText.apply {
            text = HtmlCompat.fromHtml(getString(R.string.chase_dining_benefits_detail), HtmlCompat.FROM_HTML_MODE_LEGACY)
            setOnClickListener {
                (activity as? DiningProgramsActivity)?.handleTermsAndConditions(true)
            }
        }
    }
}
