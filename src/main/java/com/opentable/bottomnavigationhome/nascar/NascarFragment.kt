/*
 * Builds the sign-up / sign-in screen. The toolbar, four login buttons and a terms link are set up
 * once the view exists. Each button forwards a LoginType to the presenter, which calls back into
 * one of the show methods here. Those methods build a login Intent, picking phone login or the
 * classic login screen from a feature flag, and launch it through the host activity.
 */
package com.opentable.bottomnavigationhome.nascar

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.opentable.R
import com.opentable.activities.LoginActivity
import com.opentable.activities.About
import com.opentable.bottomnavigationhome.BottomNavigationHomeActivity
import com.opentable.helpers.CountryHelper
import com.opentable.login.PhoneLoginActivity
import com.opentable.mvp.DaggerMVPFragment
import com.opentable.utils.ABTests
import com.opentable.utils.FeatureConfigManager

class NascarFragment : DaggerMVPFragment<NascarPresenter>(), NascarFragmentContract.View {

    /**
     * Records the passwordless-login A/B test each time the fragment is created, then injects
     * dependencies so the presenter exists before any view callbacks use it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ABTests.recordTest(ABTests.Test.PASSWORDLESS_LOGIN)
        activityComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The superclass result is discarded; this screen's own layout is always the one returned.
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_nascar, container, false)
    }

    /**
     * Each init method calls requireView, which throws before a view exists, so they can only run
     * from here onward.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initToolbar()
        initButtons()
        initTerms()
    }

    /**
     * Toolbar setup happens only when hosted by BottomNavigationHomeActivity; under any other host
     * these steps are skipped.
     */
    fun initToolbar() {
        val activity = activity as? BottomNavigationHomeActivity
        activity?.setSupportActionBar(requireView().findViewById<Toolbar>(R.id.toolbar).findViewById< Toolbar>(R.id.toolbar))
        activity?.configureToolbarFor(this)
        activity?.supportActionBar?.setTitle(getString(R.string.more_item_sign_up_sign_in))
    }

    /**
     * Buttons do not open screens themselves; each passes its LoginType to the presenter, which
     * picks the matching show method.
     */
    fun initButtons() {
        requireView().findViewById<NascarButton>(R.id.ot_signin).setup(
                R.string.tabbed_login_opentable_signin,
                R.color.white,
                R.drawable.background_button_red,
                onClick = { presenter.handleClick(LoginType.OT_SIGNIN) },
                imageRes = R.drawable.ic_button_ot_logo
        )

        requireView().findViewById<NascarButton>(R.id.google_signin).setup(
                R.string.google_sign_in_label,
                R.color.ot_black,
                R.drawable.background_button_grey,
                onClick = { presenter.handleClick(LoginType.GOOGLE_SIGNIN) },
                imageRes = R.drawable.ic_button_google_24dp
        )

        requireView().findViewById<NascarButton>(R.id.fb_signin).setup(
                R.string.sign_in_with_facebook,
                R.color.white,
                R.drawable.background_button_fb,
                onClick = { presenter.handleClick(LoginType.FB_SIGNIN) },
                imageRes = R.drawable.ic_button_facebook_24dp
        )

        requireView().findViewById<NascarButton>(R.id.ot_register).setup(
                R.string.log_in_activity_btn_signup,
                R.color.ot_black,
                R.drawable.background_button_grey,
                onClick = { presenter.handleClick(LoginType.OT_REGISTER) },
                imageRes = R.drawable.ic_button_email_24dp
        )
    }

    /**
     * The terms text is built with the sign-up label; tapping it opens the About screen on its
     * terms page.
     */
    fun initTerms() {
        requireView().findViewById<TextView>(R.id.nascar_terms_text).text =
                CountryHelper.getInstance().getTermsAndConditionsWebLink(getString(R.string.log_in_activity_btn_signup))
        requireView().findViewById<TextView>(R.id.nascar_terms_text).setOnClickListener {
            activity?.let {
                it.startActivity(About.start(it, About.PageType.TERMS))
            }
        }
    }

    /**
     * When passwordless login is enabled, sign-in goes to phone login; otherwise it goes to the
     * classic login screen.
     */
    override fun showLogin() {
        activity?.let {
            val intent = if (FeatureConfigManager.get().isPasswordlessLoginEnabled) {
                PhoneLoginActivity.start(it)
            } else {
                LoginActivity.intentForResult(it)
            }
            redirectToLogin(intent)
        }
    }

    override fun showRegistrationPage() {
        activity?.let {
            // With the flag on, registration opens the same phone login screen as sign-in.
            val intent = if (FeatureConfigManager.get().isPasswordlessLoginEnabled) {
                PhoneLoginActivity.start(it)
            } else {
                LoginActivity.navDrawerRegistrationIntent(it)
            }
            redirectToLogin(intent)
        }
    }

    override fun showGoogleLogin() {
        redirectToLogin(LoginActivity.withSocialLoginTarget(activity, LoginType.GOOGLE_SIGNIN))
    }

    override fun showFacebookLogin() {
        redirectToLogin(LoginActivity.withSocialLoginTarget(activity, LoginType.FB_SIGNIN))
    }

    /**
     * The activity's startActivityForResult is used, so the result reaches the activity's
     * onActivityResult, not this fragment's. If the fragment is detached, nothing is launched.
     */
    fun redirectToLogin(intent: Intent) {
        activity?.let {
            it.startActivityForResult(intent, 1003)
        }
    }

    companion object {
        const val TAG: String = "NascarFragment"
    }
}
