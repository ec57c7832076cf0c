/*
 * Configures the Visa or Chase dining landing screen by switching visibility, text and click
 * handlers according to the presenter's verification state. onCreate stores the entry point name
 * on the presenter, onCreateView inflates the binding, and onViewCreated sets the terms label, so
 * contract callbacks arriving later find `binding` ready. Verified and unverified updates choose
 * which buttons show, and the Chase path restyles the header over whatever those updates set.
 * Every button forwards to DiningProgramsActivity through a safe cast, so clicks do nothing under
 * any other host activity.
 */
package com.opentable.diningprograms.landingpage

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import com.opentable.analytics.models.RestaurantSource
import com.opentable.databinding.FragmentVisaDiningLandingPageBinding
import com.opentable.diningprograms.DiningProgramsActivity
import com.opentable.diningprograms.R
import com.opentable.helpers.CountryHelper
import com.opentable.utils.FeatureConfigManager

import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class VisaDiningLandingPageFragment : Hilt_VisaDiningLandingPageFragment<VisaLandingPageContract.View, VisaLandingPageFragmentPresenter>(), VisaLandingPageContract.View {
    /**
     * Lazy, so requireContext runs only on first read, which must come after the fragment is
     * attached.
     */
    override val expandedColor: Int by lazy { ContextCompat.getColor(requireContext(), R.color.ot_neutral_default) }
    /**
     * Set in onCreateView; any contract callback that reaches this fragment before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentVisaDiningLandingPageBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to the UNKNOWN tracking name when there are no arguments or the key is
        // absent.
        presenter.entryPointName = arguments?.getString("entry_point_name") ?: RestaurantSource.UNKNOWN.trackingName
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentVisaDiningLandingPageBinding.inflate(inflater, container, false)
        // The same binding is also stored, wrapped in the VisaDining variant, in the inherited
        // bindingWrapper.
        bindingWrapper = LandingPageBindingWrapper.VisaDining(binding)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs once, reading the verification state at view creation, and the update methods below
        // never call it again, so a later state change leaves the label as it was.
        setTermsAndConditionsLabel()

        if (FeatureConfigManager.get().isForceVisaPaginationTesting) {
            // This will trigger the next page call when the user is two records away from the end of the list
            landingPageLayoutManager.nearEndThreshold = 2
        }
    }

    /**
     * A user verified only for Visa events gets two buttons and no learn-more link. A non-Chase
     * dining user gets a relabeled single button. In the Chase case, setChaseDining runs last and
     * replaces the single button's text and click handler. If both flags are true, both blocks
     * apply.
     */
    override fun updateViewsForVerifiedUser(isChaseDining: Boolean, isOnlyVisaEventsVerified: Boolean) {
        adjustHeaderViews(!isOnlyVisaEventsVerified)

        binding.landingPageBottomContainer.visibility = View.VISIBLE
        // INVISIBLE rather than GONE, so the picker keeps its space while a search runs.
        binding.landingPageDtp.visibility = if (presenter.searchInProgress.get()) View.INVISIBLE else View.VISIBLE

        binding.accessLevel.also {
            it.visibility = View.VISIBLE
            it.setText(if (isOnlyVisaEventsVerified) R.string.diningprograms_landing_only_visa_events_access_label else R.string.diningprograms_landing_visa_dining_access_label)
        }

        if (isOnlyVisaEventsVerified) {
            binding.visaLandingLearnmoreCta.visibility = View.GONE
            binding.visaLandingSingleButton.visibility = View.GONE
            binding.visaLandingMultipleButtons.visibility = View.VISIBLE

                binding.visaLandingPrimaryButton.setOnClickListener { (activity as? DiningProgramsActivity)?.handleVisaEventsMarketingPage() }
                binding.visaLandingSecondaryButton
                    .setOnClickListener { (activity as? DiningProgramsActivity)?.handleLoginToVerifyForm("landing_page") }
        } else if (!isChaseDining) {
            binding.visaLandingSingleButton.also {
                it.text = getString(R.string.diningprograms_visa_events_verified_user_cta)
                it.setOnClickListener { (activity as? DiningProgramsActivity)?.handleVisaEventsMarketingPage() }
            }

              binding.visaLandingLearnmoreCta.setOnClickListener { (activity as? DiningProgramsActivity)?.handleLearnMore(navigateToChaseOnlyVisaEventsMarketingPage = false) }
        }
        // Chase styling sets its own guideline offset of 0, so only the other paths need the
        // toolbar-based margin.
        if (isChaseDining) {
            setChaseDining()
        } else {
            adjustContentMargins()
        }
    }

    /**
     * The date-time picker is removed entirely here, and the learn-more link is shown again in
     * case a previous verified update hid it.
     */
    override fun updateViewsForUnverifiedUser() {
        adjustHeaderViews(showVisaDining = false)
        binding.landingPageDtp.visibility = View.GONE

        binding.visaLandingSingleButton.also {
            it.text = getString(R.string.diningprograms_landing_page_visa_ue_user_cta)
            it.setOnClickListener { (activity as? DiningProgramsActivity)?.handleLoginToVerifyForm("landing_page") }
        }
        binding.visaLandingLearnmoreCta.also {
            it.visibility = View.VISIBLE
            it.setOnClickListener { (activity as? DiningProgramsActivity)?.handleLearnMore() }
        }
        adjustContentMargins()
    }

    override fun showProgressBar(isLoading: Boolean) {
        super.showProgressBar(isLoading)
        val isVisaEnrolled = presenter.diningProgramsVerificationState.isUserVisaVerified
        // Example: when loading has finished and the user is Visa verified, the picker is VISIBLE.
        // During loading, or for a user who is not verified, it is GONE.
        binding.landingPageDtp.visibility = if (!isLoading && isVisaEnrolled) View.VISIBLE else View.GONE
    }

    private fun setTermsAndConditionsLabel() {
        val isVisaOnly = presenter.diningProgramsVerificationState.isUserVisaEventsProgramVerified
        val isVisaDining = presenter.diningProgramsVerificationState.isUserVisaVerified
        binding.restProfileDescription.apply {
            // The branches are checked in order, so Chase wins whatever the verification flags
            // are. Unverified users get inline links, made tappable by LinkMovementMethod, while
            // the other cases make the whole label one click target.
            when {
                presenter.isChaseDining -> {
                    text = HtmlCompat.fromHtml(getString(R.string.diningprograms_chase_terms_and_conditions), HtmlCompat.FROM_HTML_MODE_LEGACY)
                    setOnClickListener { (activity as? DiningProgramsActivity)?.handleTermsAndConditions(showOnlyVisaTerms = true) }
                }
                !isVisaOnly && !isVisaDining -> {
                    text = CountryHelper.getInstance().getFidelityVisaLinks(R.string.diningprograms_landing_page_terms_and_conditions_visa_ue_section)
                    movementMethod = LinkMovementMethod.getInstance()
                }
                else -> { // Visa Dining T&C
                    text = HtmlCompat.fromHtml(getString(R.string.diningprograms_landing_page_terms_and_conditions_visa_dining_section), HtmlCompat.FROM_HTML_MODE_LEGACY)
                    setOnClickListener { (activity as? DiningProgramsActivity)?.handleTermsAndConditions() }
                }
            }
        }
    }

    fun setChaseDining() {
        (activity as? DiningProgramsActivity)?.setStatusBarAppearance(isLightStatusBar = false)
        // Moves the content to the very top because the normal toolbar is hidden and the blended
        // toolbar takes its place.
        binding.visaLandingTopGuideline.setGuidelineBegin(0)
        binding.restProfileToolbarView.visibility = View.INVISIBLE
        binding.blendedToolbarView.also {
            it.visibility = View.VISIBLE
            it.setNavigationOnClickListener { activity?.onBackPressedDispatcher?.onBackPressed() }
        }
        binding.restProfilePhotoCover.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ot_chase_cover_photo))
        binding.searchResultIconPremium.also {
            it.setImageDrawable(ContextCompat.getDrawable(requireContext(), com.opentable.R.drawable.ic_rewards_outlined))
            // Converts 48dp to pixels for the current display density. requestLayout is needed
            // because the layoutParams are changed in place.
            it.layoutParams.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, it.resources.displayMetrics).toInt()
            it.requestLayout()
        }
        binding.restProfileTitle.text = getString(R.string.diningprograms_landing_page_title_chase)

        binding.chaseOtVisa.visibility = View.VISIBLE

        binding.visaLandingLearnmoreCta.visibility = View.GONE

        binding.visaLandingSingleButton.also {
            it.text = getString(R.string.diningprograms_visa_launch_dtp_cta)
            it.setOnClickListener { (activity as? DiningProgramsActivity)?.handleLearnMore(navigateToChaseOnlyVisaEventsMarketingPage = true) }
        }
    }

    override fun updateHeader(name: String) {
        binding.restProfileName.text = getString(if (presenter.isChaseDining) R.string.diningprograms_landing_page_greeting_chase else  R.string.diningprograms_landing_page_greeting_visa, name)
    }

    private fun adjustContentMargins() {
        // Waits for a layout pass so the toolbar has a measured height, which reads as 0 before
        // that. The listener removes itself on the first call, so the offset is applied once.
        // Example: a 56px toolbar with a 24px top margin puts the guideline at 80px.
        view?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                view?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                val offset = binding.restProfileToolbarView.height + ((binding.restProfileToolbarView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)
                binding.visaLandingTopGuideline.setGuidelineBegin(offset)
            }
        })
    }

    companion object {
        fun createInstance(): VisaDiningLandingPageFragment =
            VisaDiningLandingPageFragment().apply { arguments = this.arguments }
    }
}
