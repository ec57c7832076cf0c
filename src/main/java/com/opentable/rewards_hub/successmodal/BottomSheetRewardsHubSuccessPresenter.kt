/*
 * Supplies the success sheet's greeting name by reading the first name of the current user from
 * the user detail manager; attaching a view starts no work.
 */
package com.opentable.rewards_hub.successmodal

import com.opentable.helpers.UserDetailManager
import com.opentable.mvp.DaggerPresenter
import com.opentable.rewards_hub.RewardsHubInteractor

class BottomSheetRewardsHubSuccessPresenter(
    private val userDetailManager: UserDetailManager,
    interactor: RewardsHubInteractor
) : DaggerPresenter<BottomSheetRewardsHubSuccessContract.View, RewardsHubInteractor>(interactor) {

    override fun onViewAttached(view: BottomSheetRewardsHubSuccessContract.View) {
    }

    fun getUserName(): String = userDetailManager.user.firstName
}
