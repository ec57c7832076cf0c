/*
 * Presenter for the rewards screen; attaching its view does no work.
 */
package com.opentable.activities.loyalty.rewards

import com.opentable.mvp.DaggerPresenter

class RewardsPresenter : DaggerPresenter<RewardsContract.View, Any>() {
    override fun onViewAttached(view: RewardsContract.View) {

    }
}
