/*
 * Renders the Chase dining landing page and switches its buttons, date-time picker and entry
 * points between the verified and unverified states that the presenter picks. onCreate gives the
 * presenter the entry point name, and onCreateView inflates the binding and hands it to the base
 * class through a wrapper. onViewCreated then sets the terms label, the content margin and the
 * feature-flag-gated behaviour. The presenter later calls the update and progress methods, which
 * all write through the lateinit binding, so they need onCreateView to have run first. Taps are
 * forwarded to handlers on DiningProgramsActivity when the fragment is hosted there.
 */
package com.opentable.diningprograms.landingpage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.opentable.R
import com.opentable.analytics.models.RestaurantSource
import com.opentable.databinding.FragmentChaseDiningLandingPageBinding
import com.opentable.diningprograms.DiningProgramsActivity
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class ChaseDiningLandingPageFragment : DiningProgramsLandingPageFragment<ChaseLandingPageContract.View, ChaseLandingPagePresenter>(),
    ChaseLandingPageContract.View {

    /**
     * Set in onCreateView; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentChaseDiningLandingPageBinding

    override val expandedColor by lazy {
        ContextCompat.getColor(requireContext(), R.color.chase_primary_blue)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to the UNKNOWN tracking name when no arguments bundle or no
        // "entry_point_name" string is present, so analytics always get a non-null value.
        presenter.entryPointName = arguments?.getString("entry_point_name") ?: RestaurantSource.UNKNOWN.trackingName
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentChaseDiningLandingPageBinding.inflate(inflater, container, false)
        // The base class works with the layout through this wrapper rather than through the
        // concrete binding type.
        bindingWrapper = LandingPageBindingWrapper.ChaseDining(binding)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? DiningProgramsActivity)?.setStatusBarAppearance(false)
        setTermsAndConditionsLabel()
        adjustContentMargins()

        // Only under the forced Visa pagination testing flag; otherwise the layout manager keeps
        // its own threshold.
        if (presenter.featureConfigManager.isForceVisaPaginationTesting) {
            landingPageLayoutManager.setNearEndThreshold(2)
        }

        if (presenter.featureConfigManager.isChaseSapphireReserveV2Enabled) {
            binding.vdcEntryPoint.setOnClickListener {
                (activity as? DiningProgramsActivity)?.handleLandingScreen("landing_page")
            }
        }
    }

    override fun updateViewsForVerifiedUser() {
        // The header gets spacing_xl only when Sapphire Reserve V2 is enabled, else a margin of 0.
        val headerMargin = if (presenter.featureConfigManager.isChaseSapphireReserveV2Enabled) {
            resources.getDimensionPixelSize(R.dimen.spacing_xl)
        } else {
            0
        }
        adjustHeaderViews(true, headerMargin)

        binding.run {
            landingPageBottomContainer.visibility = View.VISIBLE
            // INVISIBLE rather than GONE while a search runs, so the picker keeps its space and
            // the layout below does not jump.
            landingPageDtp.visibility = if (presenter.searchInProgress.get()) View.INVISIBLE else View.VISIBLE

            chaseLandingLearnmoreCta.visibility = View.GONE
            chaseLandingPrimaryButton.text = getString(R.string.see_eligible_restaurants)
            chaseLandingPrimaryButton.setOnClickListener {
                (activity as? DiningProgramsActivity)?.handleLearnMoreFromChaseLandingPage()
            }
        }
    }

    override fun updateViewsForUnverifiedUser() {
        adjustHeaderViews(false)
        binding.landingPageDtp.visibility = View.GONE

        binding.chaseLandingPrimaryButton.run {
            text = getString(R.string.sign_in_to_verify)
            setOnClickListener {
                (activity as? DiningProgramsActivity)?.handleLoginToVerifyForm("landing_page")
            }
        }

        binding.chaseLandingLearnmoreCta.run {
            visibility = View.VISIBLE
            setOnClickListener {
                (activity as? DiningProgramsActivity)?.handleLearnMoreFromChaseLandingPage()
            }
        }
    }

    override fun showProgressBar(loading: Boolean) {
        super.showProgressBar(loading)
        val chaseVerified = presenter.isChaseVerified()
        val visaVerified = presenter.isVisaVerified()

        binding.run {
            // The picker shows only for Chase-verified users once loading ends; for example,
            // loading=false with chaseVerified=false gives GONE.
            landingPageDtp.visibility = if (!loading && chaseVerified) View.VISIBLE else View.GONE
            // Visible only when V2 is on, loading has finished and the user is verified for Chase
            // or for Visa.
            vdcEntryPoint.visibility = if (!presenter.featureConfigManager.isChaseSapphireReserveV2Enabled || loading || (!chaseVerified && !visaVerified)) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
    }

    fun setTermsAndConditionsLabel() {
        binding.restProfileDescription.run {
            text = HtmlCompat.fromHtml(
                getString(
                    if (presenter.featureConfigManager.isChaseBookingCopyEnabled && presenter.isChaseVerified()) {
                        R.string.chase_eligibility_link
                    } else {
                        R.string.chase_terms_and_conditions_link
                    }
                ),
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
            setOnClickListener { (activity as? DiningProgramsActivity)?.handleTermsAndConditions(true) }
        }
    }

    fun adjustContentMargins() {
        // Toolbar height is only known after layout, so the margin is computed in a one-shot
        // global layout callback.
        view?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed on the first call so the guideline is set once and not recomputed on
                // every later layout pass.
                view?.viewTreeObserver?.removeOnGlobalLayoutListener(this)

                // use guideline to apply correct margin offset for landing page
                with(binding.restProfileToolbarView) {
                    // Guideline offset is the toolbar's top margin plus its height; for example, a
                    // 16px margin and a 56px toolbar put the guideline at 72px.
                    binding.chaseLandingTopGuideline.setGuidelineBegin(((layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) + this.height)
                }
            }
        })
    }

    companion object {
        fun createInstance() = ChaseDiningLandingPageFragment().apply { arguments = arguments }
    }
}
