/*
 * Collects a card number, expiry, CVV, postcode and cardholder name from a card-entry widget in an
 * MVP activity backed by ManualCardEntryPresenter. onCreate injects dependencies and passes the
 * intent's flags to presenter.init. The contract's setup methods then set the layout and wire up
 * the views. A done action in the menu is enabled only while the widget reports valid input, and
 * tapping it calls presenter.submitCard. The card then either goes back to the presenter as a
 * CreditCard or returns to the caller as result extras.
 */
package com.opentable.activities.payments

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import com.opentable.R
import com.opentable.helpers.CountryHelper
import com.opentable.helpers.ResourceHelper
import com.opentable.helpers.UserDetailManager
import com.opentable.mvp.DaggerMVPActivity
import com.opentable.otkit.widget.OtToast
import com.opentable.premium.dto.PremiumAccessValidationError
import com.opentable.utils.TintUtils
import com.paymentkit.views.FieldHolder
import io.card.payment.CreditCard

/**
 * View fields stay null until a setup method or onCreateOptionsMenu creates them, which is why
 * every use is null-checked.
 */
class ManualCardEntry : DaggerMVPActivity<ManualCardEntryPresenter>(), ManualCardEntryContract.View {

    /**
     * Created in onCreateOptionsMenu and enabled or disabled by the widget's validation events,
     * together with doneItem.
     */
    private var doneAction: TextView? = null
    private var doneItem: MenuItem? = null
    private var cardEntryWidget: FieldHolder? = null
    private var cardHolderName: EditText? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to come before the presenter is touched.
        component.inject(this)
        // A missing flag falls back to false, and source is null only when the intent carries no
        // extras at all.
        val showCapitalOne = intent.extras?.getBoolean(EXTRA_SHOW_CAPITAL_ONE, false) ?: false
        val source = intent.extras?.getString(EXTRA_SOURCE, "")
        presenter.init(showCapitalOne, source)
    }

    @SuppressLint("InflateParams")
    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        val doneActionRes: Int = if (presenter.isLightTheme())
            R.layout.done_action_light
        else
            R.layout.done_action

        // The label is uppercased with the default locale from CountryHelper and starts disabled
        // until validation passes.
        doneAction = (layoutInflater
                .inflate(doneActionRes, null) as TextView)
                .apply {
                    text = ResourceHelper.getString(R.string.done)
                            .toUpperCase(CountryHelper.getInstance().defaultLocale)
                    isEnabled = false
                    setOnClickListener { submit() }
                }

        val doneActionMenuItem = menu
                .add(R.string.done)
                .apply {
                    setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                    // Since the item uses a custom action view, taps reach the TextView's listener
                    // rather than onOptionsItemSelected.
                    actionView = doneAction
                    isEnabled = false
                }

        doneItem = doneActionMenuItem
        return true
    }

    @SuppressLint("WrongViewCast")
    override fun setupCardEntry() {
        // The layout has to be set before inflateViews looks up views by id.
        setContentView(R.layout.manual_card_entry)
        inflateViews()
    }

    @SuppressLint("WrongViewCast")
    override fun setupCardEntryForCapitalOne() {
        setContentView(R.layout.card_entry_capital_one)
        inflateViews()
        // Both title lookups are null-safe, so a layout without them is tolerated.
        findViewById<TextView>(R.id.add_card_title)?.apply {
            text = getString(R.string.vc_add_card_manually_title, getString(R.string.capital_one_brand))
        }
        findViewById<TextView>(R.id.add_card_subtitle)?.apply {
            text = getString(R.string.capital_one_add_card_subtitle)
        }
    }

    /**
     * Called from the done action and from editor actions, and it does nothing unless the widget
     * exists and all its fields are valid.
     */
    fun submit() {
        if (cardEntryWidget != null && cardEntryWidget!!.isFieldsValid) {
            presenter.submitCard()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Home closes the screen, and the item still goes on to the superclass.
            android.R.id.home -> finish()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun handlePremiumAccessValidation() {
        // Returns early if no setup method has run.
        val widget = cardEntryWidget ?: return

        val card = CreditCard().apply {
            cardNumber = widget.cardNumber
            // Expiry month and year are held as strings by the widget, and for example "07" parses
            // to 7.
            expiryMonth = Integer.parseInt(widget.exprMonth)
            expiryYear = Integer.parseInt(widget.exprYear)
            cvv = widget.cvv
            postalCode = widget.postCode
        }

        val name = cardHolderName?.text.toString()
        presenter.onCardSubmitted(card, name)
    }

    override fun setProgressVisibility(visibility: Int) {
        findViewById<FrameLayout>(R.id.progress_view)?.apply {
            this.visibility = visibility
        }
    }

    /**
     * Returns the card under the EXTRA_CARD_* keys with RESULT_OK.
     */
    override fun finishWithCardInfo() {
        val widget = cardEntryWidget ?: return
        val intent = Intent().apply {
            putExtra(EXTRA_CARD_NUMBER, widget.cardNumber)
            putExtra(EXTRA_CARD_EXP_MONTH, Integer.parseInt(widget.exprMonth))
            putExtra(EXTRA_CARD_EXP_YEAR, Integer.parseInt(widget.exprYear))
            putExtra(EXTRA_CARD_CVV, widget.cvv)
            putExtra(EXTRA_CARD_POSTCODE, widget.postCode)
            putExtra(EXTRA_CARD_CARDHOLDER, cardHolderName?.text.toString())
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun finishWithResult(code: Int) {
        setResult(code)
        finish()
    }

    override fun showPremiumAccessError(error: PremiumAccessValidationError) {
        // The spinner is hidden first so the error toast is not shown behind it.
        setProgressVisibility(View.GONE)
        OtToast.makeError(this, getString(error.errorMessageResId), Toast.LENGTH_LONG).show()
    }

    /**
     * Every exit path, including finishWithResult and finishWithCardInfo, passes through here and
     * gets the slide-out transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
    }

    private fun inflateViews() {
        val fieldIcon = findViewById<EditText>(R.id.cardholder_name)
        cardHolderName = findViewById(R.id.cardholder_name_field)
        cardEntryWidget = findViewById(R.id.card_entry_widget)

        resources.apply {
            // Converts 24dp to pixels, for example 48 at a density of 2.0.
            val iconSize = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    24f,
                    displayMetrics
            ).toInt()

            // setCompoundDrawables uses the drawable's existing bounds, so the tinted icon gets
            // square bounds before it is placed at the start of the name field.
            ResourcesCompat.getDrawable(this, R.drawable.ic_vc_person, null)?.apply {
                TintUtils.tint(this, ResourcesCompat.getColor(resources, R.color.vc_text_secondary_color, null))
                bounds.set(0, 0, iconSize, iconSize)
                setBounds(bounds)
            }?.also {
                cardHolderName?.setCompoundDrawables(it, null, null, null)
            }
        }

        // Prefill the user's account name
        UserDetailManager.get().user
                .fullName
                ?.takeUnless(String::isBlank)
                ?.let { name ->
                    cardHolderName?.setText(name)
                }

        cardEntryWidget?.apply {
            // Mirrors validity onto both the action view and the menu item, so one cannot stay
            // enabled while the other is disabled.
            setOnValidationEventListener(object : FieldHolder.OnValidationEventListener {
                override fun onValidationEvent(valid: Boolean) {
                    doneAction?.apply {
                        isEnabled = valid
                    }
                    doneItem?.apply {
                        isEnabled = valid
                    }
                }
            })
            // Any editor action, whatever its id, attempts a submit and is reported as consumed.
            setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(textView: TextView?, i: Int, keyEvent: KeyEvent?): Boolean {
                    submit()
                    return true
                }
            })
        }
    }

    companion object {
        /**
         * Callers read the returned card through these keys.
         */
        const val EXTRA_CARD_NUMBER = "cardNum"
        const val EXTRA_CARD_EXP_MONTH = "cardExpMo"
        const val EXTRA_CARD_EXP_YEAR = "cardExpYr"
        const val EXTRA_CARD_CVV = "cardCvv"
        const val EXTRA_CARD_POSTCODE = "cardPostCode"
        const val EXTRA_CARD_CARDHOLDER = "cardHolder"
        const val EXTRA_SOURCE = "source"
        private const val EXTRA_SHOW_CAPITAL_ONE = "showCapitalOne"
        /**
         * Builds the intent that BaseTour launches with startActivityForResult, and onCreate reads
         * the same two extras back.
         */
        @JvmStatic
        fun start(context: Context, showCapitalOne: Boolean, source: String): Intent =
                Intent(context, ManualCardEntry::class.java).apply {
                    putExtra(EXTRA_SHOW_CAPITAL_ONE, showCapitalOne)
                    putExtra(EXTRA_SOURCE, source)
                }
    }
}
