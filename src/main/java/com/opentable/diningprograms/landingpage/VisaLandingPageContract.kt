package com.opentable.diningprograms.landingpage

/** The Visa dining landing page (also shown to Chase cardmembers) as its presenter drives it. */
interface VisaLandingPageContract {
    interface View : DiningProgramsLandingPageContract.View {
        fun updateViewsForVerifiedUser(isChaseDining: Boolean, isOnlyVisaEventsVerified: Boolean)

        fun updateViewsForUnverifiedUser()

        /** Greets the signed-in diner by name. */
        fun updateHeader(name: String)
    }
}
