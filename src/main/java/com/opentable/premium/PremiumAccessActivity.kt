/*
 * Hosts the premium access list in a fragment and drives the card-verification prompt. onCreate
 * injects dependencies, inflates the layout and attaches the fragment. The presenter then tells
 * the activity to show or hide an indefinite snackbar; tapping it starts login or card entry.
 * Results from those screens return through onActivityResult, which hands a login to the
 * presenter, or refreshes the fragment and confirms a verified card. The snackbar and fragment
 * references are state shared across these calls.
 */
package com.opentable.premium

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.opentable.R
import com.opentable.activities.LoginActivity
import com.opentable.activities.payments.ManualCardEntry
import com.opentable.dataservices.mobilerest.collections.RestaurantCollection
import com.opentable.login.PhoneLoginActivity
import com.opentable.mvp.DaggerMVPDiningModeActivity
import com.opentable.otkit.widget.OtToast
import com.opentable.utils.FeatureConfigManager

class PremiumAccessActivity : DaggerMVPDiningModeActivity<PremiumAccessActivityPresenter>(), PremiumAccessContract.Activity {
    companion object {
        private const val TAG_PREMIUM_ACCESS_FRAGMENT = "PremiumAccessFragment"
        const val EXTRA_LIST = "premiumAccessList"
        const val EXTRA_HOME_ITEM = "premiumHomeItem"
        /**
         * Request codes passed to startActivityForResult and matched again in onActivityResult.
         */
        const val REQUEST_LOGIN_FOR_VERIFY_CARD = 1000
        const val VERIFY_CARD_REQUEST_CODE = 1001
        private const val EXTRA_DEEP_LINK = "isFromDeepLink"

        /**
         * Intent to start activity.
         * @param isFromDeepLink Flag to indicate if this activity is opened from deeplink or not.
         */
        fun start(
                context: Context,
                recommendation: RestaurantCollection,
                isFromDeepLink: Boolean = false): Intent {
            // setupContent reads the list extra and copies all extras, including the deep-link
            // flag, into the fragment's arguments.
            return Intent(context, PremiumAccessActivity::class.java).apply {
                putExtra(EXTRA_LIST, recommendation)
                putExtra(EXTRA_DEEP_LINK, isFromDeepLink)
            }
        }
    }

    private var premiumAccessFragment: PremiumAccessFragment? = null
    private var premiumAccessSnackbar: Snackbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Injection must run before anything here uses the injected presenter.
        component.inject(this)

        setContentView(R.layout.activity_premium_access)
        setupContent()
    }

    override fun onResume() {
        super.onResume()
        presenter.onActivityResumed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A canceled result from any request re-shows the stored snackbar, before the request code
        // is checked.
        if(resultCode == Activity.RESULT_CANCELED) {
            cancelCardVerification()
        }
        when (requestCode) {
            REQUEST_LOGIN_FOR_VERIFY_CARD -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The presenter decides whether card entry is still needed after the login.
                    presenter.onSuccessfulLogin()
                }
            }
            VERIFY_CARD_REQUEST_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    // After a verified card, the list is refreshed, the new-card success toast is
                    // shown and the snackbar is dismissed.
                    refresh()
                    showSuccessfulCardValidation(false)
                    hideCardVerificationSnackbar()
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun showCardVerificationSnackbar() {
        findViewById<CoordinatorLayout>(R.id.fragmentHolder)?.let { view ->
            premiumAccessSnackbar = Snackbar.make(view, R.string.credit_card_snackbar_verify_credit_card, Snackbar.LENGTH_INDEFINITE)?.apply {
                this.view?.let {
                    it.setBackgroundColor(ContextCompat.getColor(this@PremiumAccessActivity, R.color.premium_gold))
                    (it.findViewById<View>(R.id.snackbar_text) as TextView).apply {
                        this.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_otc_credit_card_16, 0, 0, 0)
                        this.compoundDrawablePadding = this@PremiumAccessActivity.resources.getDimensionPixelOffset(R.dimen.content_horizontal_padding_medium)
                    }
                    // A tap anywhere on the snackbar view starts the verify flow through the
                    // presenter.
                    it.setOnClickListener {
                        presenter.clickVerifyCard()
                    }
                }
            }
            premiumAccessSnackbar?.show()
            // Sets the holder's bottom margin for a visible snackbar.
            resetMarginsForSnackbar(true)
        }
    }

    override fun hideCardVerificationSnackbar() {
        premiumAccessSnackbar?.also {
            // The snackbar is dismissed and the margin cleared only while it is shown or queued,
            // so repeated hide calls do nothing.
            if (it.isShownOrQueued) {
                it.dismiss()
                resetMarginsForSnackbar(false)
            }
        }
    }

    override fun showLoginForCardVerification() {
        val featureConfigManager = FeatureConfigManager.get()
        // Both login screens report back under the same request code, so onActivityResult handles
        // them alike.
        if (featureConfigManager.isPasswordlessLoginEnabled) {
            startActivityForResult(PhoneLoginActivity.start(this), REQUEST_LOGIN_FOR_VERIFY_CARD)
        } else {
            startActivityForResult(LoginActivity.intentForResult(this, getString(R.string.verify_your_card)), REQUEST_LOGIN_FOR_VERIFY_CARD)
        }
    }

    override fun startCardVerification() {
        startActivityForResult(ManualCardEntry.start(this, true, "View All"), VERIFY_CARD_REQUEST_CODE)
    }

    override fun refresh() {
        premiumAccessFragment?.refresh()
    }

    fun showSuccessfulCardValidation(existing: Boolean) {
        // existing selects which success subtitle is shown; the call in onActivityResult passes
        // false.
        val subtitle = getString(if (existing) R.string.credit_card_validation_success_subtitle_existing else R.string.credit_card_validation_success_subtitle_new)
        OtToast.makeSuccess(this, subtitle, Toast.LENGTH_LONG).show()
    }

    fun setupContent() {
        // A fragment the fragment manager restored after recreation is found by its tag and reused
        // before a new one is built.
        premiumAccessFragment = ((supportFragmentManager.findFragmentByTag(TAG_PREMIUM_ACCESS_FRAGMENT)) as? PremiumAccessFragment) ?: premiumAccessFragment
        if (premiumAccessFragment == null) {
            var list: RestaurantCollection? = null
            if (intent != null) {
                list = intent.getParcelableExtra(EXTRA_LIST)
            }
            // Without a list extra, no fragment is created and no transaction is committed.
            if (list != null) {
                premiumAccessFragment = PremiumAccessFragment.newInstance(list).apply {
                    // Overwrites the fragment's arguments with the full intent extras, including
                    // the deep-link flag.
                    arguments = intent.extras
                }
            }
        }

        premiumAccessFragment?.also {
            // Using replace with the same tag keeps a single fragment in the holder, even when a
            // restored fragment is committed again.
            supportFragmentManager.beginTransaction()
                    .replace(R.id.fragmentHolder, it, TAG_PREMIUM_ACCESS_FRAGMENT)
                    .commit()
        }
    }

    fun resetMarginsForSnackbar(visible: Boolean) {
        (findViewById<CoordinatorLayout>(R.id.fragmentHolder))?.let { viewGroup->
        (viewGroup.layoutParams as? RecyclerView.LayoutParams)?.let {layoutParams ->
            var height = 0
            if(visible) {
                // Takes the snackbar view's current height, or 0 when there is no snackbar; hiding
                // always sets the margin back to 0.
                height = premiumAccessSnackbar?.view?.height ?: 0
                }
                layoutParams.bottomMargin = height
                viewGroup.layoutParams = layoutParams
            }
        }
    }

    fun cancelCardVerification(){
        // Shows the stored snackbar again if one was made; if none exists, nothing happens.
        premiumAccessSnackbar?.show()
    }
}
