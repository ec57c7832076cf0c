/*
 * Presenter for the review search view. It passes the reviews interactor and scheduler provider to
 * DaggerPresenter and does nothing when the view attaches.
 */
package com.opentable.restaurant.reviews

import com.opentable.mvp.DaggerPresenter
import com.opentable.restaurant.reviews.api.ReviewsMVPInteractor
import com.opentable.utils.SchedulerProvider

class ReviewSearchPresenter(
    interactor: ReviewsMVPInteractor,
    schedulerProvider: SchedulerProvider
) : DaggerPresenter<`ReviewSearchContract$View`, ReviewsMVPInteractor>(
    interactor, schedulerProvider
) {

    override fun onViewAttached(view: `ReviewSearchContract$View`) {
        // do nothing
    }
}
