/*
 * Declares what the rewards hub presenter may ask of its screen and of its data layer. The View
 * shows the header, the reward rows, the Gold perk parts, the enrolment outcome, the terms link
 * and the user's status. The Interactor enrols the diner and reports through success and error
 * callbacks.
 */
package com.opentable.rewards_hub

import com.opentable.dataservices.mobilerest.model.user.LoyaltyStatus
import com.opentable.models.User

interface RewardsHubContract {
    /**
     * Each toggle method shows or hides one Gold perk part.
     */
    interface View {
        fun updateSignUpText()
        fun setGoldPerksTitle(status: String?)
        fun toggleGoldPerkHeaderDescription(show: Boolean)
        fun toggleGoldPerkUberOneSection(show: Boolean)
        fun toggleGoldPerkPriorityNotifySection(show: Boolean)
        fun toggleGoldPerkExclusiveTablesSection(show: Boolean)
        fun showEnrollmentSuccess()
        fun showEnrollmentError()
        fun launchInAppBrowser(url: String)
        fun showHeader(headerModel: RewardsHeaderModel)
        fun showRewards(rewards: List<RewardUiModel>)
        fun hideRewardsSection()
        fun setUpTermsAndConditions(url: String)
        fun updateUserStatus(state: UserStatusUiState)
    }

    /**
     * RewardsHubInteractor implements this and also builds the header and rows outside the
     * contract.
     */
    interface Interactor {
        /** Joins the diner to the loyalty programme; the diner's status is handed to onSuccess. */
        fun enrollUserInLoyaltyProgram(user: User, onSuccess: (LoyaltyStatus) -> Unit, onError: (Throwable) -> Unit)
    }
}
