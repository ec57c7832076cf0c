/*
 * Drives the rewards hub screen. When a view attaches, it takes a snapshot of the current user and
 * pushes the header, perk sections, reward list, terms link and tier progress into the view.
 * Reward rows come from the interactor and are cached unsorted in cachedRewards, then shown sorted
 * by state and type. A redeem tap looks up that cache and opens a URL in the in-app browser. Tier
 * progress is mapped from the loyalty status into a UserStatusUiState, and most methods read the
 * user field, so onViewAttached must run before any of them.
 */
package com.opentable.rewards_hub

import com.opentable.R
import com.opentable.dataservices.mobilerest.model.user.LoyaltyStatus
import com.opentable.models.User
import com.opentable.helpers.CountryHelper
import com.opentable.helpers.OtDateFormatterWrapper
import com.opentable.helpers.ResourceHelper
import com.opentable.helpers.UserDetailManager
import com.opentable.mvp.DaggerPresenter
import com.opentable.utils.CountryISO3166Code
import com.opentable.utils.FeatureConfigManager
import com.opentable.utils.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import java.util.Locale

class RewardsHubPresenter(
    private val userDetailManager: UserDetailManager,
    private val countryHelper: CountryHelper,
    private val featureConfigManager: FeatureConfigManager,
    private val otDateFormatterWrapper: OtDateFormatterWrapper,
    interactor: RewardsHubContract.Interactor,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : DaggerPresenter<RewardsHubContract.View, RewardsHubContract.Interactor>(interactor, schedulerProvider, compositeDisposable) {

    /**
     * Set in onViewAttached; reading it earlier throws UninitializedPropertyAccessException, and
     * nothing here refreshes it after enrollment.
     */
    private lateinit var user: User

    /**
     * Unsorted rewards from the last loadRewardsData run; it stays empty when the country is
     * unsupported, so redeem taps then find nothing enabled.
     */
    private var cachedRewards: List<RewardUiModel> = emptyList()

    override fun onViewAttached(view: RewardsHubContract.View) {
        // Must come first, because every step below reads user.
        user = userDetailManager.user
        view.updateSignUpText()
        managerGoldPerksHeader()
        manageGoldPerksVisibility()
        loadRewardsData()
        setUpTermsAndConditions()
        handleUserStatus()
    }

    fun setUpTermsAndConditions() {
        view?.setUpTermsAndConditions("https://www.dining-rewards.example/c/legal/loyalty-terms-and-conditions/")
    }

    fun userIsSignedOut(): Boolean {
        return !user.isLoggedIn
    }

    fun isUserEnrolledInLoyalty(): Boolean {
        return user.isInLoyaltyProgram
    }

    fun managerGoldPerksHeader() {
        // tierStatus may be null and is passed to the view as it is.
        view?.setGoldPerksTitle(user.loyaltyStatus?.tierStatus)
        val shouldHideDescription = !user.isInLoyaltyProgram
        view?.toggleGoldPerkHeaderDescription(shouldHideDescription)
    }

    fun manageGoldPerksVisibility() {
        // A signed-in user's own country wins and only signed-out users fall back to the device
        // locale, so a signed-in user with a null countryId matches no market and the section
        // stays hidden.
        val countryId = if (user.isLoggedIn) {
            user.countryId
        } else {
            Locale.getDefault().country
        }
        val isUberOneSupportedMarket =
            countryId == CountryISO3166Code.US.countryCode ||
            countryId == CountryISO3166Code.UK.countryCode ||
            countryId == CountryISO3166Code.CA.countryCode ||
            countryId == CountryISO3166Code.IE.countryCode ||
            countryId == CountryISO3166Code.MX.countryCode

        // Needs both the feature flag and one of the five listed markets; the priority-notify and
        // exclusive-tables sections are always shown.
        val shouldShowUberOne = featureConfigManager.isUberOneBenefitEnabled() && isUberOneSupportedMarket
        view?.toggleGoldPerkUberOneSection(shouldShowUberOne)
        view?.toggleGoldPerkPriorityNotifySection(true)
        view?.toggleGoldPerkExclusiveTablesSection(true)
    }

    fun enrollInLoyaltyProgram() {
        // Both callbacks ignore their argument and only notify the view; user and the reward list
        // are not reloaded here.
        interactor?.enrollUserInLoyaltyProgram(user, { _ ->
            view?.showEnrollmentSuccess()
        }, { _ ->
            view?.showEnrollmentError()
        })
    }

    fun onExperiencesCreditClicked() {
        // Reads the user from the manager again instead of the cached user field.
        val currentUser = userDetailManager.user
        val metroId = currentUser.metroId
        val url = "${countryHelper.experiencesUrl}/$metroId?filterByRewardsAvailable=true&source=android"
        view?.launchInAppBrowser(url)
    }

    fun onDiningCreditClicked(points: Int) {
        val url = "${countryHelper.redeemUrl}?reward=pointredemption&source=android&points=$points"
        view?.launchInAppBrowser(url)
    }

    fun onAmazonGiftCardClicked(points: Int) {
        val url = "${countryHelper.redeemUrl}?reward=amazon&source=android&points=$points"
        view?.launchInAppBrowser(url)
    }

    fun loadRewardsData() {
        // Unlike the perks check, a null countryId falls back to the device locale even for
        // signed-in users.
        val rawCountry = user.countryId ?: Locale.getDefault().country
        val countryKey = RewardConfigProvider.normalizeCountryKey(rawCountry)
        // Returning here skips showHeader as well, so neither header nor rewards appear for an
        // unsupported country.
        if (!RewardConfigProvider.isSupportedCountry(countryKey)) {
            view?.hideRewardsSection()
            return
        }

        val isLoyalty = user.isInLoyaltyProgram
        val points = user.loyaltyStatus?.points ?: 0L

        val isEligibleForExpiration = user.loyaltyStatus?.expiringPoints?.eligibleForExpiration ?: false
        val expiringPoints = user.loyaltyStatus?.expiringPoints?.expiringPoints
        val expirationDate = user.loyaltyStatus?.expiringPoints?.expirationDate
        val pointsExpirationDateString = expirationDate.toString()

        // The build helpers exist only on the concrete RewardsHubInteractor; any other interactor
        // gets a plain header with the resource title, no description and the raw points, plus an
        // empty reward list.
        val header = (interactor as? RewardsHubInteractor)?.buildHeader(
            isLoyalty,
            points,
            isEligibleForExpiration,
            expiringPoints,
            pointsExpirationDateString
        ) ?: RewardsHeaderModel(
            isEnrolled = isLoyalty,
            title = ResourceHelper.getString(R.string.rewards_hub_header_title),
            description = null,
            pointsChip = points,
        )

        val rewards = (interactor as? RewardsHubInteractor)
            ?.buildRewardsForCountry(
                countryKey, points
            ) ?: emptyList()

        // Kept unsorted; sorting happens each time the list is shown.
        cachedRewards = rewards

        if (rewards.isEmpty()) {
            view?.hideRewardsSection()
        } else {
            view?.showRewards(sortRewards(rewards))
        }
        // Runs for both the empty and the non-empty reward case.
        view?.showHeader(header)
    }

    fun onRedeemClicked(type: RewardType) {
        // Only the first ENABLED entry of the tapped type, in cache order, is redeemed.
        val currentList = cachedRewards.filter { it.type == type }
        val enabled = currentList.firstOrNull { it.state == RewardState.ENABLED }

        // With nothing enabled, the list is re-shown, which refreshes the view without opening a
        // browser.
        if (enabled == null) {
            // This list is sorted the same way as in loadRewardsData.
            view?.showRewards(sortRewards(cachedRewards))
            return
        }

        // A null redeemPoints also falls back to re-showing the list; the experiences branch needs
        // the value to be non-null even though it does not use it.
        enabled.redeemPoints?.let { points ->
            when (type) {
                RewardType.DINING_CREDIT -> onDiningCreditClicked(points)
                RewardType.AMAZON_GIFT_CARD -> onAmazonGiftCardClicked(points)
                RewardType.EXPERIENCE_CREDIT -> onExperiencesCreditClicked()
            }
        } ?: view?.showRewards(sortRewards(cachedRewards))
    }

    fun sortRewards(rewards: List<RewardUiModel>): List<RewardUiModel> {
        // States missing from this map sort last.
        val stateOrder = mapOf(
            RewardState.ENABLED to 1,
            RewardState.LOCKED to 2,
            RewardState.COMING_SOON to 3,
            RewardState.HIDDEN to 4
        )

        // The state rank is the main key and ties are broken by the declaration order of type; a
        // LOCKED dining credit and an ENABLED gift card sort with the gift card first, since 1 <
        // 2.
        return rewards.sortedWith(
            compareBy(
                { stateOrder[it.state] ?: 5 },
                { it.type.ordinal }
            )
        )
    }

    /**
     * The default argument reads user, so a call without status also needs onViewAttached to have
     * run.
     */
    fun handleUserStatus(status: LoyaltyStatus? = user.loyaltyStatus) {
        if (status == null) {
            view?.updateUserStatus(UserStatusUiState.Unenrolled)
            return
        }

        val regularCompleted = status.currentTierProgress?.completedReservations ?: 0
        // A missing progress object counts as 0 completed of 6 required.
        val regularRequired = status.currentTierProgress?.requiredReservations ?: 6
        val goldCompleted = status.nextTierProgress?.completedReservations ?: 0
        val goldRequired = status.nextTierProgress?.requiredReservations ?: 6

        val uiState = when {
            // Tier names match case-insensitively, so "gold" or "GOLD" picks the Gold branch; a
            // null or unknown tier yields Unenrolled.
            status.tierStatus.equals(TIER_REGULAR, ignoreCase = true) ->
                handleRegularTier(
                    regularCompleted,
                    goldCompleted,
                    goldRequired,
                    otDateFormatterWrapper.getMonthDayYear(status.nextTierProgress?.windowEndDate)
                )
            // The Gold branch shows the next tier's expirationDate, while the Regular branch shows
            // its windowEndDate.
            status.tierStatus.equals(TIER_GOLD, ignoreCase = true) ->
                handleGoldTier(
                    regularCompleted,
                    regularRequired,
                    goldCompleted,
                    goldRequired,
                    otDateFormatterWrapper.getMonthDayYear(status.nextTierProgress?.expirationDate)
                )
            else -> UserStatusUiState.Unenrolled
        }

        view?.updateUserStatus(uiState)
    }

    fun handleRegularTier(
        regularCompleted: Int,
        goldCompleted: Int,
        goldRequired: Int,
        expirationDate: String?
    ): UserStatusUiState {
        // With 6 required, 0 gold reservations gives InProgress(regularCompleted, 6) without a
        // date, 1 to 5 adds the date, and 6 or more falls through to Unenrolled.
        return when {
            goldCompleted == 0 -> UserStatusUiState.InProgress(regularCompleted, goldRequired)
            goldCompleted in 1 until goldRequired -> UserStatusUiState.InProgress(regularCompleted, goldRequired, expirationDate)
            else -> UserStatusUiState.Unenrolled
        }
    }

    fun handleGoldTier(
        regularCompleted: Int,
        regularRequired: Int,
        goldCompleted: Int,
        goldRequired: Int,
        expirationDate: String?
    ): UserStatusUiState {
        return when {
            // No gold progress, or exactly goldRequired, shows a full bar of regularRequired out
            // of regularRequired with the flag false, whatever regularCompleted is.
            goldCompleted == 0 || goldCompleted == goldRequired -> UserStatusUiState.Gold(regularRequired, regularRequired, expirationDate, false)
            // This only applies when goldCompleted is between 1 and goldRequired - 1. For example,
            // 3 of 6 Regular reservations gives Gold(3, 6, date, true), and none gives
            // Gold(0, 6, date, true). With the Regular reservations complete, the bar is full.
            regularCompleted in 0 until regularRequired -> UserStatusUiState.Gold(regularCompleted, regularRequired, expirationDate, true)
            else -> UserStatusUiState.Gold(regularRequired, regularRequired, expirationDate, false)
        }
    }

    companion object {
        /**
         * Compared, ignoring case, against the status tierStatus in handleUserStatus.
         */
        private const val TIER_REGULAR = "Regular"
        private const val TIER_GOLD = "Gold"
    }
}
