/*
 * Keeps the disliked-cuisine selection in the shared DinerProfileSelectionModel and passes every
 * change on to the interactor. When the view attaches, both are seeded from the signed-in user's
 * diner profile, which overwrites any earlier selection. Save replaces the list outright. Reading
 * returns the model's value, which may be null.
 */
package com.opentable.activities.profile.onboarding

import com.opentable.helpers.UserDetailManager
import com.opentable.mvp.DaggerPresenter

class BottomSheetDislikedCuisinesPresenter(
    interactor: DinerProfileMVPInteractor,
    private val userDetailManager: UserDetailManager
): DaggerPresenter<BottomSheetDislikedCuisineContract.View, DinerProfileMVPInteractor>(interactor = interactor) {

    override fun onViewAttached(view: BottomSheetDislikedCuisineContract.View) {
        // If the user has no diner profile, the model keeps whatever selection it already held.
        userDetailManager.user.dinerProfile?.let { dinerProfile ->
            DinerProfileSelectionModel.selectedDislikedCuisines = dinerProfile.dislikedCuisines
            interactor?.updateDislikedCuisines(dinerProfile.dislikedCuisines)
        }
    }

    fun saveDislikedCuisines(cuisines: List<String>) {
        DinerProfileSelectionModel.selectedDislikedCuisines = cuisines
        interactor?.updateDislikedCuisines(cuisines)
    }

    fun getDislikedCuisines(): List<String>? {
        return DinerProfileSelectionModel.selectedDislikedCuisines
    }
}
