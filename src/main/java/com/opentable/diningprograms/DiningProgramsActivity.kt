package com.opentable.diningprograms

import android.app.Activity
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import com.opentable.R
import com.opentable.activities.BaseActivity
import com.opentable.activities.GenericWebViewActivity
import com.opentable.di.AppComponentHolder
import com.opentable.diningprograms.infomodal.ChaseDiningInfoFragment
import com.opentable.diningprograms.infomodal.VisaDiningInfoFragment
import com.opentable.diningprograms.landingpage.ChaseDiningLandingPageFragment
import com.opentable.diningprograms.landingpage.VisaDiningLandingPageFragment
import com.opentable.helpers.ManifestHelper
import com.opentable.helpers.UserDetailManager
import com.opentable.login.PhoneLoginActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Hosts the dining programme screens (Visa and Chase benefits, their landing pages and info
 * modals): it starts on the benefits once the diner's programme verifications are known, and runs
 * their actions (sign in to verify, programme pages, terms) and status bar colouring.
 */
class DiningProgramsActivity : BaseActivity() {

    private val verificationState by lazy { AppComponentHolder.appComponent.diningProgramsVerificationState() }
    private val disposables = CompositeDisposable()

    private val loginLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            verify()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dining_programs)
        disposables.add(verificationState.refresh()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (supportFragmentManager.findFragmentById(R.id.dining_programs_container) == null) {
                    supportFragmentManager.beginTransaction()
                        .add(R.id.dining_programs_container, DiningProgramsBenefitsFragment.createInstance())
                        .commit()
                }
            })
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    fun setStatusBar() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.dining_programs_status_bar))
        setStatusBarAppearance(true)
    }

    fun setStatusBarColor(color: Int) {
        window.statusBarColor = color
    }

    fun setStatusBarAppearance(isLightStatusBar: Boolean) {
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = isLightStatusBar
    }

    /**
     * A signed-out diner signs in first; the programmes the diner is verified for are then asked
     * again and the screen shown is drawn anew with them.
     */
    fun handleLoginToVerifyForm(entryPointName: String) {
        if (!UserDetailManager.get().user.isLoggedIn) {
            loginLauncher.launch(PhoneLoginActivity.start(this))
        } else {
            verify()
        }
    }

    private fun verify() {
        disposables.add(verificationState.refresh()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                supportFragmentManager.findFragmentById(R.id.dining_programs_container)?.let {
                    supportFragmentManager.beginTransaction().detach(it).commitNow()
                    supportFragmentManager.beginTransaction().attach(it).commitNow()
                }
            })
    }

    /** The programme's landing page (Chase or Visa dining), over the screen it was asked from. */
    fun handleLandingScreen(entryPointName: String, isChaseDining: Boolean = false) {
        show(if (isChaseDining) ChaseDiningLandingPageFragment.createInstance() else VisaDiningLandingPageFragment.createInstance(), entryPointName)
    }

    /** The Chase programme's info, over its landing page. */
    fun handleLearnMoreFromChaseLandingPage() {
        show(ChaseDiningInfoFragment.createInstance(), "landing_page")
    }

    /** The Visa programme's info over its landing page; a Chase cardmember's goes on to the Visa events instead. */
    fun handleLearnMore(navigateToChaseOnlyVisaEventsMarketingPage: Boolean = false) {
        if (navigateToChaseOnlyVisaEventsMarketingPage) {
            handleVisaEventsMarketingPage()
        } else {
            show(VisaDiningInfoFragment.createInstance(), "landing_page")
        }
    }

    private fun show(page: Fragment, entryPointName: String) {
        page.arguments = Bundle().apply { putString("entry_point_name", entryPointName) }
        supportFragmentManager.beginTransaction()
            .replace(R.id.dining_programs_container, page)
            .addToBackStack(null)
            .commit()
    }

    fun handleVisaEventsMarketingPage() {
        startActivity(GenericWebViewActivity.startWithUrl(this, webUrl("/visa-dining/events"), getString(R.string.dining_programs_visa_events)))
    }

    fun handleTermsAndConditions(showOnlyVisaTerms: Boolean = false) {
        val path = if (showOnlyVisaTerms) "/visa-dining/terms" else "/dining-programs/terms"
        startActivity(GenericWebViewActivity.startWithUrl(this, webUrl(path), getString(R.string.dining_programs_terms)))
    }

    private fun webUrl(path: String) = (if (ManifestHelper.getMetadataBoolean("USE_HTTPS")) "https://" else "http://") + ManifestHelper.getMetaDataString("HOST") + path
}
