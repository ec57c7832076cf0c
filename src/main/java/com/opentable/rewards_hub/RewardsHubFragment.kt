/*
 * Shows the rewards hub screen: a collapsing header with the user's loyalty status, a list of
 * reward rows, gold-perk sections and a sign-up button, all filled in by the presenter through the
 * View contract methods. onViewCreated sets up the sign-up button and binds a Custom Tabs service,
 * so launchInAppBrowser can open links in a pre-warmed session; onDestroy releases that binding.
 * onResume attaches the view to the presenter and recomputes the button label. onStart adds a
 * layout listener that reads the system-bar insets, moves the toolbar below a display cutout and
 * animates the expanded title margin to zero. A successful phone login returns through
 * loginResultLauncher to handleResult, which shows the success sheet and reloads the data.
 */
package com.opentable.rewards_hub

import android.animation.ValueAnimator
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.content.res.AppCompatResources
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import com.opentable.OpenTableApplication
import com.opentable.R
import com.opentable.databinding.FragmentRewardsHubBinding
import com.opentable.databinding.ItemAmazonGiftCardRewardBinding
import com.opentable.databinding.ItemDiningCreditRewardBinding
import com.opentable.databinding.ItemExperienceCreditRewardBinding
import com.opentable.helpers.ResourceHelper
import com.opentable.login.PhoneLoginActivity
import com.opentable.otkit.widget.OtToast
import com.opentable.rewards_hub.successmodal.BottomSheetRewardsHubSuccessFragment
import dagger.hilt.android.AndroidEntryPoint

/**
 * Implements the view side of the rewards hub contract; the presenter it calls is typed by the
 * generic base class and is not declared in this class.
 */
@AndroidEntryPoint
class RewardsHubFragment :
    Hilt_RewardsHubFragment<RewardsHubPresenter>(),
    RewardsHubContract.View {

    /**
     * Set in onCreateView. Any method that touches views before that throws, so presenter
     * callbacks have to arrive after the view is created.
     */
    private lateinit var binding: FragmentRewardsHubBinding
    /**
     * Becomes true once root window insets have been read in calculateSafeInset. The global layout
     * listener checks it to remove itself.
     */
    private var safeInsetTopCalculated = false
    /**
     * Top system-bar inset in pixels. It becomes the toolbar's top margin when a display cutout is
     * reported.
     */
    private var safeInsetTop = 0
    /**
     * True after the toolbar margin was moved for a cutout. Once it is set, later layout passes
     * skip calculateSafeInset.
     */
    private var toolbarNotchAdapted = false

    /**
     * Registered during initialization, as the Activity Result API requires registration before
     * the fragment is created. Only a RESULT_OK result reaches handleResult, so a cancelled login
     * leaves the screen unchanged.
     */
    private val loginResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                handleResult(result.data)
            }
        }

    /**
     * Guards initChromeSession, so the service connection is built and bound at most once per
     * fragment instance, even when the view is created again.
     */
    private var chromeInitialized: Boolean = false
    /**
     * Assigned only in initChromeSession. onDestroy reads it only when chromeBound is true, and
     * that implies it was assigned.
     */
    private lateinit var chromeTabServiceConnection: CustomTabsServiceConnection
    /**
     * Stays null until the service connects or if newSession fails. The CustomTabsIntent builder
     * accepts a null session, so tabs can still open before the connection completes.
     */
    private var chromeSession: CustomTabsSession? = null
    /**
     * Holds the result of bindCustomTabsService. True means a binding exists that onDestroy must
     * release.
     */
    private var chromeBound: Boolean = false

    /**
     * Builds a Custom Tab with the theme's toolbar color and slide animations, tied to
     * chromeSession when one exists, and launches the URL. Nothing happens when the fragment has
     * no context.
     */
    override fun launchInAppBrowser(url: String) {
        context?.let {
            val uri: Uri = url.toUri()
            CustomTabsIntent.Builder(chromeSession).apply {
                setDefaultColorSchemeParams(
                    CustomTabColorSchemeParams.Builder().setToolbarColor(
                        ContextCompat.getColor(it, R.color.tercia_main),
                    ).build(),
                )
                // Start animations come from the app's resources, and exit animations come from
                // the platform's built-in slide pair.
                setStartAnimations(it, R.anim.slide_right, R.anim.slide_left)
                setExitAnimations(
                    it,
                    android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right,
                )
            }.build().launchUrl(it, uri)
        }
    }

    /**
     * Binds to the Custom Tabs service of the browser package named below. Once connected, it
     * warms the browser up and opens the session that launchInAppBrowser reuses. It must run
     * before the first link is launched if the session is to be used.
     */
    private fun initChromeSession() {
        if (chromeInitialized) {
            return
        }

        chromeTabServiceConnection =
            object : CustomTabsServiceConnection() {
                override fun onCustomTabsServiceConnected(
                    name: ComponentName,
                    client: CustomTabsClient,
                ) {
                    // Passing 0 requests no flags. Warming up lets the browser start before the
                    // first tab is launched.
                    client.warmup(0L)
                    // The plain callback handles no tab events. The session only links later
                    // intents to this connection.
                    chromeSession = client.newSession(CustomTabsCallback())
                }

                override fun onServiceDisconnected(name: ComponentName) {
                }
            }

        // With no context, nothing is bound and chromeBound stays false. chromeInitialized still
        // becomes true below, so later calls return early.
        context?.let {
            // bindCustomTabsService returns false when the package is absent or offers no such
            // service. In that case chromeSession stays null and tabs open without a session.
            chromeBound = CustomTabsClient.bindCustomTabsService(it, "com.android.chrome", chromeTabServiceConnection)
        }

        chromeInitialized = true
    }

    companion object {
        /**
         * Stores the source string under the "source" argument key. Any reader must fetch it under
         * the same key.
         */
        fun createInstance(source: String): RewardsHubFragment =
            RewardsHubFragment().apply {
                val bundle = Bundle()
                bundle.putSerializable("source", source)
                arguments = bundle
            }

        /**
         * Tag string for callers that add or look up this fragment by tag.
         */
        const val TAG = "RewardsHubFragment"
    }

    /**
     * Inflates the layout without attaching it to the container, because the fragment manager
     * attaches the returned root itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentRewardsHubBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Removes the toolbar's navigation icon on this screen.
        binding.toolbar.navigationIcon = null
        // Let the content draw behind the system bars
        activity?.window?.let { WindowCompat.setDecorFitsSystemWindows(it, false) }

        // initialize the chrome session to load tabs on it
        initChromeSession()

        // The click follows the same cases as updateSignUpText. A signed-out user starts phone
        // login and waits for the result. An enrolled user reloads the rewards data. A signed-in
        // user who is not enrolled asks the presenter to enroll.
        binding.btnSignup.setOnClickListener {
            if (presenter.userIsSignedOut()) {
                val intent = PhoneLoginActivity.start(requireContext())
                loginResultLauncher.launch(intent)
                return@setOnClickListener
            }

            // Reached only when the user is signed in, so in practice the choice rests on
            // enrollment.
            if (presenter.userIsSignedOut() || presenter.isUserEnrolledInLoyalty()) {
                presenter.loadRewardsData()
                return@setOnClickListener
            }

            presenter.enrollInLoyaltyProgram()
        }
    }

    /**
     * The view is attached on every resume. The button label is then recomputed from the
     * presenter's current sign-in and enrollment answers, for example after coming back from
     * another screen.
     */
    override fun onResume() {
        super.onResume()
        presenter.viewAttached(this)
        updateSignUpText()
    }

    /**
     * Releases the binding made in initChromeSession before the base teardown. Clearing the flag
     * means the unbind runs only once.
     */
    override fun onDestroy() {
        if (chromeBound) {
            context?.unbindService(chromeTabServiceConnection)
            chromeBound = false
        }
        super.onDestroy()
    }

    /**
     * Each start adds a new listener to the root view's tree; nothing is added if the view is
     * null. Each listener calls calculateSafeInset until the insets are known and then removes
     * itself on that same pass.
     */
    override fun onStart() {
        super.onStart()
        view?.viewTreeObserver?.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The listener is removed once the insets have been read, so listeners added
                    // by later onStart calls do not pile up.
                    if (!toolbarNotchAdapted) {
                        // Skipped once the cutout margin has been applied. When insets are read
                        // without a cutout, toolbarNotchAdapted stays false, but
                        // safeInsetTopCalculated still lets the listener detach right after.
                        calculateSafeInset()
                    }
                    if (safeInsetTopCalculated) {
                        view?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    }
                }
            },
        )
    }

    /**
     * Reads the root insets of the activity's decor view. When they are null, for example before
     * attachment, both flags stay false and the next layout pass tries again. With insets, it
     * stores the top system-bar inset, moves the toolbar only if a cutout is reported, and
     * animates the title margin. Example: a 96 px top inset with a cutout gives the toolbar a 96
     * px top margin.
     */
    private fun calculateSafeInset() {
        val decorView = requireActivity().window.decorView
        val rootWindowInsetsCompat = ViewCompat.getRootWindowInsets(decorView)
        rootWindowInsetsCompat?.let {
            val insets = it.getInsets(WindowInsetsCompat.Type.systemBars())
            safeInsetTop = insets.top
            // Display cutouts are reported only from API 28, so older devices always take the
            // no-cutout path.
            val displayCutout = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) it.displayCutout else null
            displayCutout?.let {
                // This runs only when a cutout exists. It also records that the adaptation was
                // done, so later layout listeners skip the calculation.
                toolbarNotchAdapted = adjustToolbarMarginForNotch()
            }
            // This is set whenever root insets were available, whether or not a cutout was found;
            // it lets the global layout listener detach.
            safeInsetTopCalculated = true
            // Runs on every successful read, whether or not a cutout exists, so the title margin
            // always ends at 0.
            adjustTitleMargin()
        }
    }

    /**
     * Animates expandedTitleMarginTop from its current value to 0 over 250 ms and writes each
     * interpolated integer back to the collapsing toolbar. Example: 40 px steps down to 0. A
     * second run that starts at 0 produces no visible change.
     */
    private fun adjustTitleMargin() {
        ValueAnimator.ofInt(binding.collapsingToolbar.expandedTitleMarginTop, 0)
            .apply {
                duration = 250
                addUpdateListener {
                    binding.collapsingToolbar.expandedTitleMarginTop = it.animatedValue as Int
                }
                start()
            }
    }

    private fun adjustToolbarMarginForNotch(): Boolean {
        // The cast assumes the toolbar's parent supplies margin layout params. Assigning the
        // params back requests a new layout with the top margin applied.
        val params = binding.toolbar.layoutParams as ViewGroup.MarginLayoutParams
        params.setMargins(0, safeInsetTop, 0, 0)
        binding.toolbar.layoutParams = params
        // Always returns true, so the caller records the adaptation whenever this runs.
        return true
    }

    /**
     * Signed out shows the join label. Signed in but not enrolled shows the earn-points label.
     * Enrolled hides the button. The two label branches change only the text and leave the
     * button's visibility unchanged.
     */
    override fun updateSignUpText() {
        val userIsSignedOut = presenter.userIsSignedOut()
        when {
            userIsSignedOut -> binding.btnSignup.text = getString(R.string.rewards_hub_join_now_btn)
            !presenter.isUserEnrolledInLoyalty() -> binding.btnSignup.text =
                getString(R.string.rewards_hub_earn_points_btn)
            else ->
                binding.btnSignup.visibility = View.GONE
        }
    }

    /**
     * Shows or hides all four views of this perk together. It does not touch the header
     * description or the other perk groups.
     */
    override fun toggleGoldPerkUberOneSection(show: Boolean) {
        binding.goldPerksSection.uberDiningCreditImage
            .visibility = if (show) View.VISIBLE else View.GONE

        binding.goldPerksSection.uberDiningCreditHeader
            .visibility = if (show) View.VISIBLE else View.GONE

        binding.goldPerksSection.uberOneIcon.visibility = if (show) View.VISIBLE else View.GONE

        binding.goldPerksSection.uberDiningCreditDescription
            .visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Toggles the three views of the priority notify perk as one group.
     */
    override fun toggleGoldPerkPriorityNotifySection(show: Boolean) {
        binding.goldPerksSection.priorityNotifyImage
            .visibility = if (show) View.VISIBLE else View.GONE

        binding.goldPerksSection.priorityNotifyHeader
            .visibility = if (show) View.VISIBLE else View.GONE

        binding.goldPerksSection.priorityNotifyDescription
            .visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Toggles the three views of the exclusive tables perk as one group.
     */
    override fun toggleGoldPerkExclusiveTablesSection(show: Boolean) {
        binding.goldPerksSection.exclusiveTablesImage
            .visibility = if (show) View.VISIBLE else View.GONE

        binding.goldPerksSection.exclusiveTablesHeader
            .visibility = if (show) View.VISIBLE else View.GONE

        binding.goldPerksSection.exclusiveTablesDescription
            .visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Shows the success sheet only when the "rewardsHubSuccessModalViewed" preference is false or
     * absent; the flag is not written here. The button is then refreshed, which hides it for a
     * user who is now enrolled.
     */
    override fun showEnrollmentSuccess() {
        if (!OpenTableApplication.getSharedPreferences()
                .getBoolean(
                    "rewardsHubSuccessModalViewed",
                    false,
                )
        ) {
            BottomSheetRewardsHubSuccessFragment.newInstance().show(parentFragmentManager, "BottomSheetRewardsHubSuccessFragment")
        }
        updateSignUpText()
    }

    /**
     * Shows a short error toast. It is skipped when the fragment has no context.
     */
    override fun showEnrollmentError() {
        context?.let {
            OtToast.showToast(OtToast.Type.ERROR, it, getString(R.string.something_went_wrong_try_again), Toast.LENGTH_SHORT)
        }
    }

    /**
     * Toggles the description under the gold perks header, separately from the perk groups.
     */
    override fun toggleGoldPerkHeaderDescription(show: Boolean) {
        binding.goldPerksSection.rewardsGoldPerksDescription.visibility =
            if (show) View.VISIBLE else View.GONE
    }

    /**
     * For Unenrolled, it shows the sign-up button, description and restrictions, hides the gold
     * status container, and returns early. InProgress and Gold instead fill in the status
     * container. Example: InProgress with 3 of 10 reservations and no resetDate uses the plain
     * count string. With a resetDate, the reset variant also receives that date.
     */
    override fun updateUserStatus(state: UserStatusUiState) {
        val isRegular = state is UserStatusUiState.Unenrolled

        binding.btnSignup.visibility = if (isRegular) View.VISIBLE else View.GONE
        binding.descriptionRegulars.visibility = if (isRegular) View.VISIBLE else View.GONE
        binding.restrictionsApply.visibility = if (isRegular) View.VISIBLE else View.GONE
        binding.goldStatusContainer.visibility = if (isRegular) View.GONE else View.VISIBLE

        if (isRegular) return

        when (state) {
            is UserStatusUiState.InProgress -> {
                // The validity line is hidden while progressing and shown for Gold, so each branch
                // sets it explicitly.
                binding.statusValidUntil.visibility = View.GONE

                binding.userStatusTitle.text = getString(R.string.rewards_hub_gold_status)
                binding.userStatusTitle.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.regulars_main,
                    ),
                )

                binding.goldProgressIndicator.trackColor =
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.gray_1,
                    )

                // progress is passed through unchanged. Its scale is set by the indicator's
                // maximum.
                binding.goldProgressIndicator.progress = state.progress

                binding.reservationsCount.text =
                    if (state.resetDate != null) {
                        getString(
                            R.string.rewards_hub_progressing_to_gold_at_reset,
                            state.completedReservations,
                            state.requiredReservations,
                            state.resetDate,
                        )
                    } else {
                        getString(
                            R.string.rewards_hub_reservations_count,
                            state.completedReservations,
                            state.requiredReservations,
                        )
                    }
            }

            is UserStatusUiState.Gold -> {
                // Gold uses a gold-gray track and shows the valid-until date. Unlike InProgress,
                // it leaves the title text and color as they were.
                binding.statusValidUntil.visibility = View.VISIBLE

                binding.goldProgressIndicator.trackColor =
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.ot_gold_gray4,
                    )

                binding.goldProgressIndicator.progress = state.progress
                binding.statusValidUntil.text =
                    getString(R.string.rewards_hub_status_valid_until, state.validUntilDate)
                binding.reservationsCount.text =
                    if (state.isProgressingForNextYear) {
                        getString(
                            R.string.rewards_hub_progression_for_gold,
                            state.completedReservations,
                            state.requiredReservations,
                        )
                    } else {
                        getString(
                            R.string.rewards_hub_reservations_count,
                            state.completedReservations,
                            state.requiredReservations,
                        )
                    }
            }

            UserStatusUiState.Unenrolled -> {
                // handled above
            }
        }
    }

    /**
     * The title is always set. The points chip is shown only when the count is non-null and at
     * least 0; for example, 0 shows a total of "0", while null or a negative value leaves the chip
     * as it was.
     */
    override fun showHeader(headerModel: RewardsHeaderModel) {
        binding.earnPointsHeader.text = headerModel.title

        val pointsChip = headerModel.pointsChip
        if (pointsChip != null && pointsChip >= 0) {
            binding.totalCurrentPoints.visibility = View.VISIBLE
            binding.totalCurrentPoints.text =
                getString(R.string.rewards_hub_total_points, headerModel.pointsChip.toString())
        }

        // A user who is not enrolled always sees the description, even a blank one. An enrolled
        // user sees it only when it has text.
        if (!headerModel.isEnrolled) {
            binding.earnPointsDescription.visibility = View.VISIBLE
            binding.earnPointsDescription.text = headerModel.description
        } else if (!headerModel.description.isNullOrBlank()) {
            binding.earnPointsDescription.visibility = View.VISIBLE
            binding.earnPointsDescription.text = headerModel.description
        } else {
            binding.earnPointsDescription.visibility = View.GONE
        }
    }

    /**
     * Clears the old rows and then adds one row per reward in list order. An empty list leaves the
     * container empty.
     */
    override fun showRewards(rewards: List<RewardUiModel>) {
        binding.rewardsContainer.removeAllViews()

        rewards.forEach { reward ->
            bindRewardView(binding.rewardsContainer, reward)
        }
    }

    /**
     * Inflates the row layout for the reward's type without attaching it, fills it according to
     * the reward's state, and then appends it. All three types follow the same pattern. ENABLED
     * shows the redeem link and header and forwards clicks to the presenter with the type.
     * COMING_SOON and LOCKED hide the link, show a status line and overlay the locked icon. HIDDEN
     * keeps the row but gone.
     */
    fun bindRewardView(
        container: LinearLayout,
        reward: RewardUiModel,
    ) {
        val inflater = LayoutInflater.from(container.context)

        // Each branch produces a different binding class; only its root is used after the when.
        val binding =
            when (reward.type) {
                RewardType.EXPERIENCE_CREDIT -> {
                    ItemExperienceCreditRewardBinding.inflate(
                        inflater,
                        container,
                        false,
                    ).apply {
                        when (val state = reward.state) {
                            RewardState.ENABLED -> {
                                experiencesRedeemLink.isVisible = true
                                experiencesPointsAway.isVisible = false

                                // The redeem label carries the reward's redeemPoints value.
                                experiencesRedeemLink.text = ResourceHelper.getString(
                                    R.string.rewards_hub_redeem_now,
                                    reward.redeemPoints,
                                )
                                // The header combines the reward amount string with this type's
                                // credit name.
                                experiencesCreditHeader.text = getString(
                                    R.string.rewards_hub_reward,
                                    reward.rewardAmountString,
                                    getString(R.string.rewards_hub_experience_credit),
                                )

                                experiencesRedeemLink.setOnClickListener {
                                    presenter.onRedeemClicked(reward.type)
                                }
                            }

                            RewardState.COMING_SOON -> {
                                experiencesRedeemLink.isVisible = false
                                experiencesPointsAway.isVisible = true

                                experiencesPointsAway.text = getString(R.string.rewards_hub_coming_soon)
                                context?.let {
                                    experiencesCreditImage.foreground =
                                        AppCompatResources.getDrawable(it, R.drawable.ic_locked)
                                }
                            }

                            RewardState.LOCKED -> {
                                experiencesRedeemLink.isVisible = false
                                experiencesPointsAway.isVisible = true

                                // For example, a pointsToNextTier of 250 is formatted into the
                                // points-away label as "250".
                                experiencesPointsAway.text =
                                    getString(
                                        R.string.rewards_hub_points_away,
                                        reward.pointsToNextTier.toString(),
                                    )

                                // The lock overlay is set as the image's foreground and is skipped
                                // when the fragment has no context.
                                context?.let {
                                    experiencesCreditImage.foreground =
                                        AppCompatResources.getDrawable(it, R.drawable.ic_locked)
                                }
                            }

                            // The row is still added to the container, but as GONE it takes no
                            // space.
                            RewardState.HIDDEN -> root.visibility = View.GONE
                        }
                    }
                }

                // Same state handling as the experience credit row, using the dining views and the
                // dining credit name.
                RewardType.DINING_CREDIT -> {
                    ItemDiningCreditRewardBinding.inflate(inflater, container, false).apply {
                        when (val state = reward.state) {
                            RewardState.ENABLED -> {
                                diningRedeemLink.isVisible = true
                                diningPointsAway.isVisible = false

                                diningRedeemLink.text = ResourceHelper.getString(
                                    R.string.rewards_hub_redeem_now,
                                    reward.redeemPoints,
                                )

                                diningCreditHeader.text =
                                    getString(
                                        R.string.rewards_hub_reward,
                                        reward.rewardAmountString,
                                        getString(R.string.rewards_hub_dining_credit),
                                    )

                                diningRedeemLink.setOnClickListener {
                                    presenter.onRedeemClicked(reward.type)
                                }
                            }

                            RewardState.COMING_SOON -> {
                                diningRedeemLink.isVisible = false
                                diningPointsAway.isVisible = true

                                diningPointsAway.text = getString(R.string.rewards_hub_coming_soon)
                                context?.let {
                                    diningCreditImage.foreground =
                                        AppCompatResources.getDrawable(it, R.drawable.ic_locked)
                                }
                            }

                            RewardState.LOCKED -> {
                                diningRedeemLink.isVisible = false
                                diningPointsAway.isVisible = true

                                diningPointsAway.text =
                                    getString(
                                        R.string.rewards_hub_points_away,
                                        reward.pointsToNextTier.toString(),
                                    )

                                context?.let {
                                    diningCreditImage.foreground =
                                        AppCompatResources.getDrawable(it, R.drawable.ic_locked)
                                }
                            }

                            RewardState.HIDDEN -> root.visibility = View.GONE
                        }
                    }
                }

                // Same state handling as the other rows, using the gift card views and the gift
                // card credit name.
                RewardType.AMAZON_GIFT_CARD -> {
                    ItemAmazonGiftCardRewardBinding.inflate(inflater, container, false).apply {
                        when (val state = reward.state) {
                            RewardState.ENABLED -> {
                                amazonRedeemLink.isVisible = true
                                amazonPointsAway.isVisible = false

                                amazonRedeemLink.text =
                                    ResourceHelper.getString(
                                        R.string.rewards_hub_redeem_now,
                                        reward.redeemPoints,
                                    )

                                amazonGiftCardHeader.text =
                                    getString(
                                        R.string.rewards_hub_reward,
                                        reward.rewardAmountString,
                                        getString(R.string.rewards_hub_amazon_gift_card_credit),
                                    )

                                amazonRedeemLink.setOnClickListener {
                                    presenter.onRedeemClicked(reward.type)
                                }
                            }

                            RewardState.COMING_SOON -> {
                                amazonRedeemLink.isVisible = false
                                amazonPointsAway.isVisible = true

                                amazonPointsAway.text = getString(R.string.rewards_hub_coming_soon)
                                context?.let {
                                    amazonGiftCardImage.foreground =
                                        AppCompatResources.getDrawable(it, R.drawable.ic_locked)
                                }
                            }

                            RewardState.LOCKED -> {
                                amazonRedeemLink.isVisible = false
                                amazonPointsAway.isVisible = true

                                amazonPointsAway.text =
                                    getString(
                                        R.string.rewards_hub_points_away,
                                        reward.pointsToNextTier.toString(),
                                    )

                                context?.let {
                                    amazonGiftCardImage.foreground =
                                        AppCompatResources.getDrawable(it, R.drawable.ic_locked)
                                }
                            }

                            RewardState.HIDDEN -> root.visibility = View.GONE
                        }
                    }
                }
            }

        // binding here is the row binding chosen above, not the fragment's field. Every reward
        // adds exactly one child, including hidden ones.
        container.addView(binding.root)
    }

    /**
     * Hides the whole redeem section; showRewards does not make it visible again.
     */
    override fun hideRewardsSection() {
        binding.redeemSection.visibility = View.GONE
    }

    /**
     * Formats the URL into an HTML string resource and parses it in legacy mode.
     * LinkMovementMethod makes the resulting links respond to taps.
     */
    override fun setUpTermsAndConditions(url: String) {
        binding.restrictionsApply.text =
            HtmlCompat.fromHtml(getString(R.string.rewards_hub_restrictions_apply, url), HtmlCompat.FROM_HTML_MODE_LEGACY)
        binding.restrictionsApply.movementMethod =
            LinkMovementMethod.getInstance()
    }

    /**
     * A null or empty status, or "Regular" in any letter case, selects the regulars header. Any
     * other value selects the gold header.
     */
    override fun setGoldPerksTitle(status: String?) {
        if (status.isNullOrEmpty() || status.equals("Regular", ignoreCase = true)) {
            binding.goldPerksSection.rewardsGoldPerksHeader.text = getString(R.string.rewards_hub_gold_perks_for_regulars)
        } else {
            binding.goldPerksSection
                .rewardsGoldPerksHeader.text = getString(R.string.rewards_hub_gold_perks_for_gold)
        }
    }

    /**
     * Called only after a RESULT_OK login, and the intent is not read. Unlike
     * showEnrollmentSuccess, it shows the sheet without checking the preference. The label change
     * and reload are posted to the main looper, so they run after the current result callback has
     * finished.
     */
    fun handleResult(data: Intent?) {
        BottomSheetRewardsHubSuccessFragment.newInstance().show(parentFragmentManager, "BottomSheetRewardsHubSuccessFragment")

        Handler(Looper.getMainLooper()).post {
            binding.btnSignup.text = getString(R.string.rewards_hub_earn_points_btn)
            presenter.loadRewardsData()
        }
    }
}
