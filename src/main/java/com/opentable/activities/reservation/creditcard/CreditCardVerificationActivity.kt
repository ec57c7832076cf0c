/*
 * Collects and verifies a credit card for a held reservation slot, either with a native card entry
 * form that is turned into a Stripe token or with a verification web page loaded in a WebView.
 * onCreate first sets up the presenter from the intent extras, because both the layout choice and
 * the messages read presenter state. The presenter's showNativeForm decides the path, and the web
 * path is used only when the slot lock carries a creditCardLockURL. In the web path, each finished
 * page is matched by URL path: the start page is restyled and shown, and the vault handler page is
 * handed to the presenter, which returns a CreditCardLock or null. The caller gets RESULT_OK with
 * the lock and card type, or RESULT_CANCELED, sometimes with an exception.
 */
package com.opentable.activities.reservation.creditcard

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.opentable.R
import com.opentable.dataservices.mobilerest.model.reservation.CreditCardLock
import com.opentable.dataservices.mobilerest.model.reservation.ReservationType
import com.opentable.dataservices.mobilerest.model.reservation.SlotLock
import com.opentable.dataservices.mobilerest.model.user.payments.CardType
import com.opentable.helpers.AlertHelper
import com.opentable.helpers.UserDetailManager
import com.opentable.models.Restaurant
import com.opentable.mvp.DaggerMVPActivity
import com.opentable.utils.FeatureConfigManager
import com.opentable.utils.TintUtils
import com.opentable.views.OpenTableProgressDialog
import com.paymentkit.views.FieldHolder
import com.stripe.android.exception.AuthenticationException
import com.stripe.android.model.Address
import com.stripe.android.model.CardParams
import timber.log.Timber
import java.net.URI
import java.net.URISyntaxException

/**
 * Acts as the view half of the contract: the presenter calls completeVerification, reportError,
 * onCanceled and the progress methods.
 */
class CreditCardVerificationActivity : DaggerMVPActivity<CreditCardVerificationPresenter>(),
    CreditCardVerificationContract.View {

    /**
     * EXTRA_CREDIT_CARD_LOCK, EXTRA_CREDIT_CARD_TYPE and EXTRA_EXCEPTION are keys in the result
     * intent read by the caller; the private keys carry input from getIntent to initPresenter.
     */
    companion object {
        const val EXTRA_CREDIT_CARD_TYPE = "creditCardType"
        const val EXTRA_CREDIT_CARD_LOCK = "creditCardLock"
        const val EXTRA_EXCEPTION = "exception"
        const val EXTRA_SLOT_LOCK = "extraSlotLock"
        private const val RESODATE_PLACEHOLDER = "[resodate]"
        private const val EXTRA_RESERVATION_TYPE: String = "reservationType"
        private const val EXTRA_TAKEOUT_SPECIAL_PAYMENT: String = "takeoutSpecialPayment"

        @JvmStatic
        fun getIntent(
            context: Context,
            restaurant: Restaurant,
            slotLock: SlotLock,
            reservationType: ReservationType?,
            isTakeoutSpecialPayment: Boolean = false
        ): Intent = Intent(context, CreditCardVerificationActivity::class.java)
            .putExtra("restaurant", restaurant)
            .putExtra(EXTRA_SLOT_LOCK, slotLock)
            .putExtra(EXTRA_RESERVATION_TYPE, reservationType)
            .putExtra(EXTRA_TAKEOUT_SPECIAL_PAYMENT, isTakeoutSpecialPayment)
    }

    /**
     * Exists only between onStart and onStop; every use goes through a safe call, so show and
     * dismiss calls while stopped do nothing.
     */
    private var progressDialog: OpenTableProgressDialog? = null
    /**
     * Set only for the native form, in onCreateOptionsMenu; validation events that arrive before
     * the menu exists are ignored because the listener checks doneItem first.
     */
    private var doneItem: MenuItem? = null
    private var doneAction: TextView? = null

    /**
     * The order matters: inflateViews and initCreditCardForm both ask the presenter which form to
     * show, so it must be initialized first, and views can only be found after setContentView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initPresenter()
        setContentView(R.layout.activity_credit_card_verification)
        inflateViews()
        initCreditCardForm()
    }

    private fun initPresenter() {
        component.inject(this)

        intent.extras?.also { bundle ->
            val restaurant: Restaurant? = bundle.getParcelable("restaurant")
            val slotLock: SlotLock? = bundle.getParcelable(EXTRA_SLOT_LOCK)
            val reservationType = bundle.getSerializable(EXTRA_RESERVATION_TYPE) as ReservationType?
            val isTakeoutSpecialPayment = bundle.getBoolean(EXTRA_TAKEOUT_SPECIAL_PAYMENT, false)

            // A missing slot lock or restaurant throws AssertionError, which ends the activity
            // during creation.
            slotLock
                ?: throw AssertionError("slotLock cannot be null")
            restaurant
                ?: throw AssertionError("restaurant cannot be null")

            presenter.init(slotLock, restaurant, reservationType, isTakeoutSpecialPayment)
        }
    }

    private fun inflateViews() {
        // The native form wins; otherwise the WebView replaces the ScrollView only when a lock URL
        // exists, and with neither the layout is left as inflated.
        when {
            presenter.showNativeForm() -> {
                setCreditCardMessages()
                // Converts 24dp to pixels for a square icon, e.g. at density 2.0 this gives 48, so
                // the bounds become 0,0,48,48; setCompoundDrawables draws using these bounds.
                val drawablePadding = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    24f, resources.displayMetrics
                ).toInt()
                val userDrawable = ContextCompat.getDrawable(this, R.drawable.ic_username_wht_24dp)
                if (userDrawable != null) {
                    TintUtils.tint(userDrawable, ContextCompat.getColor(this, R.color.formTitle))
                    userDrawable.bounds.apply {
                        set(0, 0, drawablePadding, drawablePadding);
                    }.also {
                        userDrawable.bounds = it
                    }
                }

                findViewById<EditText>(R.id.cardholder_name)
                    .setCompoundDrawables(userDrawable, null, null, null)

                // Both the custom action view and the menu item are toggled so that their enabled
                // states always match the form's validity.
                findViewById<FieldHolder>(R.id.card_entry_widget)
                    .setOnValidationEventListener { isValid ->
                        doneItem?.also {
                            doneAction?.isEnabled = isValid
                            doneItem?.isEnabled = isValid
                        }
                    }
            }
            presenter.slotLock.creditCardLockURL != null -> {
                findViewById<WebView>(R.id.webView)
                    .visibility = View.VISIBLE
                findViewById<ScrollView>(R.id.scrollView)
                    ?.visibility = View.GONE
            }
            else -> {}
        }
    }

    /**
     * Every non-native case goes to the web setup, which loads nothing when the slot lock has no
     * usable URL.
     */
    private fun initCreditCardForm() {
        if (presenter.showNativeForm()) {
            configureNativeForm()
        } else {
            configureWebFormWithErrorHandling()
        }
    }

    /**
     * If the web form cannot be configured, the exception is returned to the caller
     * and an error dialog is shown.
     */
    private fun configureWebFormWithErrorHandling() {
        try {
            configureWebForm()
        } catch (e: Exception) {
            Timber.e(e)

            // The result is set before the dialog appears because dismissing the dialog finishes
            // the activity and delivers this result.
            val resultIntent = Intent() // pass data on to the caller activity
            resultIntent.putExtra(EXTRA_EXCEPTION, e)
            setResult(RESULT_CANCELED, resultIntent)
            showErrorLoadingPageDialog()
        }
    }

    override fun setScreenTitle(msg: CharSequence) {
        title = msg
    }

    /**
     * Only the native form gets a Done item; its custom action view handles clicks itself, so taps
     * never reach onOptionsItemSelected, and it starts disabled until validation reports valid.
     */
    @SuppressLint("InflateParams")
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (presenter.showNativeForm()) {
            doneItem = menu.add(R.string.done)
                .apply { setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS) }

            doneAction = layoutInflater.inflate(R.layout.done_action_item, null) as? TextView

            doneAction?.apply {
                text = getString(R.string.done).toUpperCase()
            }

            doneAction?.setOnClickListener {
                submitCreditCardForm()
            }

            doneItem?.apply {
                actionView = doneAction
            }

            doneAction?.isEnabled = false
            doneItem?.isEnabled = false
        }
        return true
    }

    /**
     * Runs again when the menu is invalidated and restores the enabled state if the fields are
     * already valid; it only ever enables, never disables.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val fieldHolder = findViewById<FieldHolder>(R.id.card_entry_widget)

        if (fieldHolder != null && fieldHolder.isFieldsValid && doneItem != null) {
            doneAction?.isEnabled = true
            doneItem?.isEnabled = true
        }

        return true
    }

    /**
     * Every finish path, including results and dialog dismissal, plays the slide-out animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            android.R.id.home -> presenter.backPressed()
            else -> return super.onOptionsItemSelected(menuItem)
        }
        return true
    }

    /**
     * Back first walks the WebView's own history; only when there is nothing to go back to does
     * the presenter decide, and the key is consumed either way.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (event != null) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_BACK -> {
                        val webView = findViewById<WebView>(R.id.webView)
                        if (webView != null && webView.canGoBack()) {
                            findViewById<WebView>(R.id.webView)?.goBack()
                        } else {
                            presenter.backPressed()
                        }
                        return true
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onCanceled() {
        setResult(RESULT_CANCELED)
        finish()
    }

    /**
     * Pairs with onStart: the dialog is dismissed and released whenever the activity leaves the
     * screen, then recreated on return.
     */
    override fun onStop() {
        super.onStop()
        hideProgressDialog()
        progressDialog = null
    }

    override fun onStart() {
        super.onStart()
        progressDialog = OpenTableProgressDialog(this)
    }

    /**
     * The card type is parsed from the native entry widget through CardType.fromString and
     * returned with the lock, after which the activity finishes with RESULT_OK.
     */
    override fun completeVerification(creditCardLock: CreditCardLock) {
        val resultIntent = Intent()
        resultIntent.putExtra(EXTRA_CREDIT_CARD_LOCK, creditCardLock)
        resultIntent.putExtra(
            EXTRA_CREDIT_CARD_TYPE,
            CardType.fromString(findViewById<FieldHolder>(R.id.card_entry_widget).cardType)
        )
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    /**
     * With the new cancellation flag, an empty prefix hides its view and the suffix is set only
     * when the slot lock has a cancellation policy; otherwise the legacy card and cancellation
     * messages fill both views.
     */
    private fun setCreditCardMessages() {
        val featureConfigManager = FeatureConfigManager.get()

        if (featureConfigManager.isNewCreditCardCancellationEnabled) {
            val prefixMessage = presenter.prefixMessage
            if (prefixMessage.isEmpty()) {
                findViewById<TextView>(R.id.cc_prefix_message).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.cc_prefix_message).apply {
                    text = prefixMessage
                }
                findViewById<TextView>(R.id.cc_prefix_message).visibility = View.VISIBLE
            }
            if (presenter.slotLock.cancellationPolicy != null) {
                findViewById<TextView>(R.id.cc_suffix_message).text = presenter.suffixMessage
            }
        } else {
            findViewById<TextView>(R.id.cc_prefix_message).text = presenter.creditCardMessage
            findViewById<TextView>(R.id.cc_suffix_message).text = presenter.cancellationMessage
        }
    }

    /**
     * The cardholder name is prefilled, and focus moved to the card number, only when both first
     * and last names are non-empty, so a partial profile leaves the name field for the user.
     */
    private fun configureNativeForm() {
        val userDetailManager = UserDetailManager.get()
        val user = userDetailManager.user
        val fullName = user.fullName

        val firstName = user.firstName ?: ""
        val lastName = user.lastName ?: ""
        if (firstName.isNotEmpty() && lastName.isNotEmpty()) {
            findViewById<EditText>(R.id.cardholder_name).setText(fullName)

            findViewById<FieldHolder>(R.id.card_entry_widget)
                .cardNumHolder
                .cardField
                .requestFocus()
        }

        findViewById<FieldHolder>(R.id.card_entry_widget).setOnEditorActionListener { _, _, _ ->
            submitCreditCardForm()
            true
        }
    }

    /**
     * Does nothing when the card fields are invalid or the name is empty, so both the Done button
     * and the keyboard action need a complete form.
     */
    private fun submitCreditCardForm() {
        val name = findViewById<EditText>(R.id.cardholder_name).text.toString()

        findViewById<FieldHolder>(R.id.card_entry_widget)?.also {
            if (it.isFieldsValid && name.isNotEmpty()) {
                getStripeToken(name)
            }
        }
    }

    @SuppressLint("AddJavascriptInterface", "SetJavaScriptEnabled", "Unused")
    private fun configureWebForm() {
        var url: URI? = null

        findViewById<WebView>(R.id.webView)?.settings?.javaScriptEnabled = true

        findViewById<WebView>(R.id.webView)?.apply {
            class MyJavaScriptInterface {
                @JavascriptInterface
                fun processHTML(html: String?) {
                    if (html != null) {
                        runOnUiThread {
                            setResult(RESULT_CANCELED)
                            showErrorLoadingPageDialog()
                        }
                    }
                }
            }
            addJavascriptInterface(MyJavaScriptInterface(), "HTMLOUT")
        }

        findViewById<WebView>(R.id.webView)?.apply {
            webChromeClient = (object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    if (progressDialog != null) {
                        // The dialog shows while loading is under 100 and dismisses at 100; the
                        // finishing and destroyed checks keep it from appearing on an activity
                        // that is closing.
                        if (newProgress < 100 && !isFinishing && !isDestroyed) {
                            progressDialog?.show()
                        } else {
                            progressDialog?.dismiss()
                        }
                    }
                }
            })
        }

        // A malformed URL is only logged and leaves url null, so nothing is loaded.
        try {
            val stringUrl = presenter.slotLock.creditCardLockURL
            if (stringUrl != null) {
                url = URI(stringUrl)
            }
        } catch (e: URISyntaxException) {
            Timber.e(e)
        }

        // TODO Show error if url is null?
        if (url != null) {
            // The parsed start URI is captured by the client below so each finished page can be
            // compared with it.
            val ccVerificationURI = url
            findViewById<WebView>(R.id.webView)?.loadUrl(url.toString())

            findViewById<WebView>(R.id.webView)?.apply {
                webViewClient = (object : WebViewClient() {
                    override fun onPageFinished(view: WebView, urlString: String) {
                        handleCreditCardFormSubmission(
                            view, urlString,
                            ccVerificationURI
                        )
                    }
                })
            }
        }
    }

    /**
     * Dismissing by button or any other way calls finish, which delivers whatever result was set
     * before the dialog appeared.
     */
    private fun showErrorLoadingPageDialog() {
        AlertHelper.alertMsg(
            this,
            null,
            getString(R.string.error_loading_creditcard_verification_page),
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
            },
            DialogInterface.OnDismissListener {
                finish()
            })
    }

    /**
     * Expiry month and year come from the widget as strings and are converted with toInt; only the
     * postal code goes into the address, and an empty name falls back to the presenter's user full
     * name.
     */
    private fun getStripeToken(cardHolderName: String) {
        val fieldHolder = findViewById<FieldHolder>(R.id.card_entry_widget)
        val number = fieldHolder.cardNumber
        val expMonth = fieldHolder.exprMonth.toInt()
        val expYear = fieldHolder.exprYear.toInt()
        val cvc = fieldHolder.cvv
        val postCode = fieldHolder.postCode

        val addressBuilder = Address.Builder()
        addressBuilder.setPostalCode(postCode)

        val name = if (cardHolderName.isNotEmpty()) cardHolderName else presenter.userFullName

        val address = addressBuilder.build()

        val cardParams = CardParams(
            number, expMonth, expYear, cvc, name, address
        )
        // An AuthenticationException from tokenizing is logged and shown as a toast through
        // reportError, which also hides the progress dialog.
        try {
            presenter.getStripeToken(cardParams)
        } catch (e: AuthenticationException) {
            Timber.e(e)
            reportError(getString(R.string.unable_to_securely_store_card))
        }
    }

    override fun showProgressDialog() {
        progressDialog?.show()
    }

    override fun hideProgressDialog() {
        progressDialog?.dismiss()
    }

    /**
     * Only paths are compared, case-insensitively, so a page with the start URL's path but a
     * different query still counts as the form page; pages matching neither path are ignored.
     */
    private fun handleCreditCardFormSubmission(
        webView: WebView,
        urlString: String?,
        successUrl: URI?
    ) {
        if (urlString != null) {
            try {
                val uri = URI(urlString)
                if (uri.path.equals(successUrl?.path, true)) {
                    showForm(webView)
                } else if (uri.path.equals("/mobile_vault_handler.aspx", true)) {
                    processVaultResponse(webView, uri)
                }
            } catch (e: URISyntaxException) {
                Timber.e(e)
            }
        }
    }

    /**
     * The presenter turns the vault handler URI into a lock; on null the WebView is hidden and the
     * alert's button cancels and finishes, otherwise verification completes with the lock.
     */
    private fun processVaultResponse(
        webView: WebView?,
        uri: URI
    ) {
        webView?.also {
            val creditCardLock = presenter.processVaultResponse(uri)
            if (creditCardLock == null) {
                it.visibility = View.GONE
                AlertHelper.alertMsg(
                    this,
                    getString(R.string.error_unable_to_verify_creditcard),
                    DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                        setResult(RESULT_CANCELED)
                        finish()
                    })
            } else {
                findViewById<WebView>(R.id.webView)?.visibility = View.GONE
                completeVerification(creditCardLock)
            }
        }
    }

    /**
     * Runs the error-label check first, then reveals and focuses the page, then appends a style
     * block to the body so the form fits the screen.
     */
    private fun showForm(webView: WebView?) {

        webView?.loadUrl(
            "javascript:window.HTMLOUT.processHTML" +
                    "(document.getElementById('lblError'));"
        );

        webView?.visibility = View.VISIBLE

        webView?.requestFocus()

        // Customize page layout
        webView?.loadUrl(
            "javascript:(function() {" +
                    "document.body.innerHTML += \"<style type='text/css'>#tblCCPage *{ font-size:95%; } #divCCMessage { font-size: 120%; } #btnSubmit { margin-top:10px; } .firstcol span{ font-weight:bold; } #txtAcctNo{ margin-top:5px; margin-bottom:5px; } #cmbCardType{ margin-top:5px; margin-bottom:5px; }</style>\"" +
                    "})();"
        )
    }

    /**
     * The progress dialog is always hidden; a blank message does nothing more, and any other
     * message is shown as a long toast.
     */
    override fun reportError(msg: CharSequence) {
        hideProgressDialog()
        if (msg.isNotBlank()) {
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
        }
    }
}
