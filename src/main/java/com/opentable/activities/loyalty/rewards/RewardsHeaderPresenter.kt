/*
 * Fills the rewards header when its view attaches. It sends the user's points, formatted with the
 * injected NumberFormat, and a greeting. The greeting names the next tier's point level, or shows
 * a fixed message once every tier is reached. Tiers come from the country's reward policy.
 */
package com.opentable.activities.loyalty.rewards

import com.opentable.helpers.CountryHelper
import com.opentable.helpers.ResourceHelperWrapper
import com.opentable.helpers.UserDetailManager
import com.opentable.mvp.DaggerPresenter

import java.text.NumberFormat

class RewardsHeaderPresenter(private val userDetailManager: UserDetailManager,
                             private val countryHelper: CountryHelper,
                             private val resourceHelper: ResourceHelperWrapper,
                             private val numberFormatter: NumberFormat)
    : DaggerPresenter<RewardsHeaderContract.View, Any>() {

    override fun onViewAttached(view: RewardsHeaderContract.View) {
        view.displayGreeting(getGreetingText())
        view.displayCurrentPoints(numberFormatter.format(userDetailManager.getUser().points))
    }

    fun getGreetingText(): String {
        return if (hasUnlockedAllTiers()) {
            resourceHelper.getString(2131887877)
        } else {
            resourceHelper.getString(2131887876,
                    numberFormatter.format(getNextPointTier()))
        }
    }

    fun hasUnlockedAllTiers(): Boolean {
        // With no policy or no tiers, the top level is 0, so any user with zero or more points
        // counts as having unlocked all tiers.
        var tierLevel = countryHelper.rewardPolicy?.tiers?.maxByOrNull { it.tierLevel }?.tierLevel ?: 0
        return (tierLevel <= userDetailManager.getUser().points)
    }

    fun getNextPointTier(): Int {
        // Takes the first tier in list order whose level is above the user's points, not the
        // smallest such level. For example, tiers 1000 and 5000 with 3000 points give 5000.
        // Returns 0 when no tier is higher.
        return countryHelper.rewardPolicy?.tiers?.firstOrNull()
                { it.tierLevel > userDetailManager.getUser().points }?.tierLevel ?: 0
    }
}
