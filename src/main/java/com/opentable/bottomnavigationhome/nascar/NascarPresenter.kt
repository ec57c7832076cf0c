/*
 * Maps each login-button type to the fragment callback that opens the matching screen, doing
 * nothing while no view is attached.
 */
package com.opentable.bottomnavigationhome.nascar

import com.opentable.mvp.DaggerPresenter

class NascarPresenter : DaggerPresenter<NascarFragmentContract.View, Any>() {

    public override fun onViewAttached(view: NascarFragmentContract.View) {}

    /**
     * Any LoginType without its own branch falls back to the plain sign-in screen.
     */
    fun handleClick(aboutItem: LoginType) {
        view?.let {
            when (aboutItem) {
                LoginType.OT_REGISTER -> it.showRegistrationPage()
                LoginType.OT_SIGNIN -> it.showLogin()
                LoginType.GOOGLE_SIGNIN -> it.showGoogleLogin()
                LoginType.FB_SIGNIN -> it.showFacebookLogin()
                else -> it.showLogin()
            }
        }
    }
}
