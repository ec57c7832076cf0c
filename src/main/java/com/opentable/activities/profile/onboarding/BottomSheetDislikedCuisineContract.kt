package com.opentable.activities.profile.onboarding

/** The disliked-cuisines sheet as its presenter sees it; the sheet asks, the presenter answers. */
interface BottomSheetDislikedCuisineContract {
    interface View
}
