package com.opentable.diningprograms.landingpage

/** The Chase dining landing page as its presenter drives it. */
interface ChaseLandingPageContract {
    interface View : DiningProgramsLandingPageContract.View {
        fun updateViewsForVerifiedUser()

        fun updateViewsForUnverifiedUser()
    }
}
