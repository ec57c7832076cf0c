package com.opentable.rewards_hub

import com.opentable.R
import com.opentable.dataservices.mobilerest.api.LoyaltyApi
import com.opentable.dataservices.mobilerest.model.user.LoyaltyStatus
import com.opentable.helpers.ResourceHelper
import com.opentable.helpers.UserDetailManager
import com.opentable.models.User
import com.opentable.utils.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import retrofit2.Retrofit
import java.text.NumberFormat

/**
 * The rewards hub's data: enrolment through the loyalty service, and the header and reward rows
 * built from the diner's points and the country's reward tiers (RewardConfigProvider).
 */
class RewardsHubInteractor(
    retrofit: Retrofit,
    private val userDetailManager: UserDetailManager,
    private val schedulerProvider: SchedulerProvider,
    private val compositeDisposable: CompositeDisposable
) : RewardsHubContract.Interactor {

    private val loyaltyApi = retrofit.create(LoyaltyApi::class.java)

    /**
     * On success the diner is in the programme with the status the service answered, and is
     * stored so that other screens see it.
     */
    override fun enrollUserInLoyaltyProgram(user: User, onSuccess: (LoyaltyStatus) -> Unit, onError: (Throwable) -> Unit) {
        compositeDisposable.add(
            loyaltyApi.enroll()
                .compose(schedulerProvider.ioToMainSingleScheduler())
                .subscribe({ status ->
                    user.isInLoyaltyProgram = true
                    user.loyaltyStatus = status
                    user.points = status.points.toInt()
                    userDetailManager.setUser(user)
                    onSuccess(status)
                }, onError)
        )
    }

    /**
     * A diner outside the programme is asked to join; a member sees the balance, and the points
     * about to expire when some are.
     */
    fun buildHeader(
        isLoyalty: Boolean,
        points: Long,
        isEligibleForExpiration: Boolean,
        expiringPoints: Long?,
        pointsExpirationDateString: String
    ): RewardsHeaderModel {
        if (!isLoyalty) {
            return RewardsHeaderModel(
                isEnrolled = false,
                title = ResourceHelper.getString(R.string.rewards_hub_header_title),
                description = ResourceHelper.getString(R.string.rewards_hub_header_description),
                pointsChip = null
            )
        }
        val description = if (isEligibleForExpiration && expiringPoints != null && expiringPoints > 0) {
            ResourceHelper.getString(R.string.rewards_hub_points_expiring,
                NumberFormat.getIntegerInstance().format(expiringPoints), pointsExpirationDateString)
        } else {
            null
        }
        return RewardsHeaderModel(
            isEnrolled = true,
            title = ResourceHelper.getString(R.string.rewards_hub_header_title_enrolled),
            description = description,
            pointsChip = points
        )
    }

    /**
     * One row a reward type: redeemable for the highest tier the points reach, else locked with
     * the points still missing to the lowest tier; planned rewards come soon, others are hidden.
     */
    fun buildRewardsForCountry(countryKey: String, points: Long): List<RewardUiModel> {
        val currencySymbol = RewardConfigProvider.getCurrencySymbol(countryKey)
        return RewardType.values().map { type ->
            val tiers = RewardConfigProvider.getTiers(countryKey, type).sortedBy { it.points }
            when (RewardConfigProvider.getAvailability(countryKey, type)) {
                Availability.N -> RewardUiModel(type, RewardState.HIDDEN, pointsToNextTier = 0, currencySymbol = currencySymbol)
                Availability.P -> RewardUiModel(type, RewardState.COMING_SOON, pointsToNextTier = 0, currencySymbol = currencySymbol)
                Availability.Y -> {
                    val reached = tiers.lastOrNull { it.points <= points }
                    val next = tiers.firstOrNull { it.points > points }
                    val pointsToNextTier = next?.let { it.points - points } ?: 0
                    when {
                        tiers.isEmpty() -> RewardUiModel(type, RewardState.HIDDEN, pointsToNextTier = 0, currencySymbol = currencySymbol)
                        reached != null -> RewardUiModel(type, RewardState.ENABLED, reached.points, reached.displayValue, pointsToNextTier, currencySymbol)
                        else -> RewardUiModel(type, RewardState.LOCKED, null, tiers.first().displayValue, pointsToNextTier, currencySymbol)
                    }
                }
            }
        }
    }
}
