package com.opentable.bottomnavigationhome.nascar

interface NascarFragmentContract {

    /** The sign-in tab: opens the screen for the way in that the diner picked. */
    interface View {
        fun showLogin()
        fun showRegistrationPage()
        fun showGoogleLogin()
        fun showFacebookLogin()
    }
}
