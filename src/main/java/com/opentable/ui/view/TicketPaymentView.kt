/*
 * Custom RelativeLayout that inflates a ticket payment layout into itself and fills its header,
 * items, price and payment-method fields for several booking flows. Callers pick one entry point:
 * setPayment for a plain price, setTakeoutSpecialPayment for per-cover offers,
 * setExperiencePayment for experiences priced in hundredths, or setPaymentReceipt for a finished
 * transaction. The last two can switch the view into receipt mode through setReceiptFields.
 * showCreditCardError and hideCreditCardError toggle an error row whose tap is forwarded to
 * paymentErrorListener. All state lives in the inflated child views, which are looked up by id on
 * each call, so values set by one method stay until another overwrites them.
 */
package com.opentable.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.opentable.R
import com.opentable.experience.ExperienceSummaryInfo
import com.opentable.helpers.CurrencyHelper.INVALID_PRICE
import com.opentable.helpers.CurrencyHelper.formatCurrency
import com.opentable.models.RestaurantOffer
import com.opentable.models.TicketChargeInformation
import com.opentable.models.TicketTransaction

class TicketPaymentView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : RelativeLayout(context, attrs, defStyle) {
    /**
     * Set by the host and read only when the payment row is tapped during a card error, so with
     * null the tap does nothing.
     */
    var paymentErrorListener: PaymentErrorListener? = null

    init {
        // Inflating with this as the root attaches the layout's children directly, so every
        // findViewById below resolves against them.
        View.inflate(context, R.layout.ticket_payment, this)
    }

    /**
     * With the default null, only the wrapper is hidden and the text is left untouched, which is
     * how showCreditCardError calls it. An empty string hides both the wrapper and the text and
     * clears the text, and a non-empty one shows both.
     */
    fun showPaymentMethod(paymentMethod: String? = null) {
        this.findViewById<LinearLayout>(R.id.ticket_payment_method_wrapper).visibility =
                if (paymentMethod != null && paymentMethod.isNotEmpty()) View.VISIBLE
                else View.GONE

        if (paymentMethod != null) {
            this.findViewById<TextView>(R.id.ticket_payment_method).visibility =
                    if (paymentMethod.isNotEmpty()) View.VISIBLE
                    else View.GONE
            this.findViewById<TextView>(R.id.ticket_payment_method).text = paymentMethod
        }
    }

    /**
     * A null price leaves any earlier price text in place, while null items clear the items text.
     */
    fun setPayment(items: String?, price: Float?, currency: String?) {
        this.visibility = View.VISIBLE
        this.findViewById<TextView>(R.id.ticket_payment_header).setText(R.string.ticket_payment_details)
        this.findViewById<TextView>(R.id.ticket_payment_items)?.text = items
        if (price != null)
            this.findViewById<TextView>(R.id.ticket_payment_price).text = formatCurrency(price, currency)
    }

    /**
     * Items and totals are written only when the offer has a per-cover price. Otherwise only the
     * no-charge and cancellation texts change.
     */
    fun setTakeoutSpecialPayment(selectedOffer: RestaurantOffer, partySize: Int){
        this.visibility = View.VISIBLE
        this.findViewById<TextView>(R.id.ticket_payment_info_text).text = resources.getString(R.string.takeout_specials_no_charge)
        this.findViewById<TextViewWithIcon>(R.id.ticket_disclaimer_text).text = resources.getString(R.string.takeout_specials_cancellation)
        val pricePerCover = selectedOffer.pricePerCover

        if (pricePerCover != null) {
            val pricePerCover = pricePerCover.baseCoverPrice.toFloat() /
                    pricePerCover.divisor.toFloat()

            val formattedPrice = formatCurrency(pricePerCover,
                    selectedOffer.pricePerCover?.currencyCode)
            val items = resources.getString(R.string.ticket_payment_items_offer, partySize, formattedPrice)
            this.findViewById<TextView>(R.id.ticket_payment_header).setText(R.string.ticket_payment_details)
            this.findViewById<TextView>(R.id.ticket_payment_items).text = items
            this.findViewById<TextView>(R.id.ticket_payment_price).text = formatCurrency(pricePerCover * partySize,
                    selectedOffer.pricePerCover?.currencyCode)
        }

    }

    fun setExperiencePayment(info: ExperienceSummaryInfo, offer: RestaurantOffer?) {
        // Amounts in info are in hundredths, so 4500 becomes 45.0. A total of zero or below leaves
        // the view unchanged.
        val totalPrice = info.totalPrice / 100f
        if (totalPrice > 0) {
            this.findViewById<TextView>(R.id.ticket_payment_info_text).visibility = View.VISIBLE
            this.findViewById<TextView>(R.id.ticket_payment_info_text).text = resources.getString(R.string.takeout_specials_no_charge)

            // A subtotal of zero or below becomes null and is passed as blank, and trim strips any
            // whitespace that the blank leaves at the ends of the formatted string.
            val experienceSubtotal = info.experienceSubtotal?.let {
                if (it > 0) formatCurrency(it / 100f, info?.currencyCode)
                else null
            }
            var items = resources.getString(R.string.ticket_payment_items_experience, info.covers.toString(), experienceSubtotal ?: "").trim()

            // Add-ons are appended only when above zero, through a second format string that wraps
            // the existing items text.
            info.addOnsSubtotal?.let {
                val formattedPrice = if (it > 0) formatCurrency(it / 100f, info?.currencyCode) else null
                if (!formattedPrice.isNullOrEmpty())
                    items = resources.getString(R.string.ticket_payment_items_offer_addons, items, formattedPrice)
            }

            this.findViewById<TextViewWithIcon>(R.id.ticket_disclaimer_text).text = resources.getString(R.string.experience_payment_disclaimer)
            // Here the offer description, not a card, fills the receipt-method slot.
            setReceiptFields(items, totalPrice, offer?.description, info?.currencyCode)
        }
    }

    fun setPaymentReceipt(transaction: TicketTransaction, partySize: Int) {
        // Only the first ticket type's per-cover price is used.
        val ticketType = transaction.experience?.ticketTypes?.firstOrNull()

        fun getItemsString(price: Float, charges: TicketChargeInformation): String {
            val formattedPrice = formatCurrency(price, charges.charges?.firstOrNull()?.currency)
            return resources.getString(R.string.ticket_payment_items_ticket, partySize, formattedPrice)
        }

        fun getPaymentType(charges: TicketChargeInformation): String {
            val card = charges.summary?.card
            // Null card fields are passed into the format as they are.
            return resources.getString(R.string.ticket_payment_method, card?.type, card?.lastFour)
        }

        // Stays true unless the receipt fields could be filled in
        val noPurchase = ticketType?.let { type ->
            val charges = transaction.chargeInformation
            charges?.summary?.let { summary ->
                val totalPaid = summary.formattedAmountCharged
                type.formattedPricePerCover.takeUnless {
                    // The price is dropped when either the per-cover price or the amount
                    // charged equals INVALID_PRICE; the receipt is filled in only when both are
                    // valid.
                    it.toFloat() == INVALID_PRICE || totalPaid == INVALID_PRICE
                }?.let {
                    // The items line shows the per-cover price with the party size, while the
                    // total uses the amount actually charged rather than a product of the two.
                    val items = getItemsString(it.toFloat(), charges)
                    setReceiptFields(items, totalPaid,
                            getPaymentType(charges),
                            charges.charges?.firstOrNull()?.currency
                    )
                    // Any null along the chain (no ticket type, no charge info, no summary, either
                    // price invalid) falls through to true, and the view is hidden.
                    false
                }
            }
        } ?: true

        // A successful fill never sets VISIBLE, so in that case the view keeps whatever visibility
        // it had before.
        if (noPurchase) {
            visibility = View.GONE
        }
    }

    /**
     * Switches the view into receipt mode by showing the receipt-method row and hiding the
     * divider, the info text and the payment method text. Of these, only the divider is restored
     * later, by hideCreditCardError.
     */
    fun setReceiptFields(items: String?, price: Float, paymentMethod: String?, currency: String?){
        this.findViewById<TextView>(R.id.ticket_payment_receipt_method).visibility = View.VISIBLE
        this.findViewById<View>(R.id.ticket_payment_items_line).visibility = View.GONE
        this.findViewById<TextView>(R.id.ticket_payment_info_text).visibility = View.GONE
        this.findViewById<TextView>(R.id.ticket_payment_method).visibility = View.GONE
        this.findViewById<TextView>(R.id.ticket_payment_header).setText(R.string.ticket_payment_receipt)
        this.findViewById<TextView>(R.id.ticket_payment_items).text = items
        this.findViewById<TextView>(R.id.ticket_payment_price).text = formatCurrency(price, currency)
        this.findViewById<TextView>(R.id.ticket_payment_receipt_method).text = paymentMethod
    }

    fun showCreditCardError() {
        // Posting to the wrapper's message queue defers these changes until after the current
        // main-thread work finishes.
        this.findViewById<LinearLayout>(R.id.ticket_payment_method_wrapper).post {
            showPaymentMethod()
            this.findViewById<LinearLayout>(R.id.ticket_payment_method_error_wrapper).visibility = View.VISIBLE
            this.findViewById<LinearLayout>(R.id.ticket_payment_method_wrapper).setOnClickListener {
                paymentErrorListener?.onPaymentError()
            }
            this.findViewById<View>(R.id.ticket_payment_items_line).visibility = View.GONE
            this.findViewById<View>(R.id.ticket_payment_method_line).visibility = View.GONE
        }
    }

    fun hideCreditCardError() {
        this.findViewById<LinearLayout>(R.id.ticket_payment_method_error_wrapper).visibility = View.GONE
        // Removes the click handler and zeroes the padding and margins. The margins are reapplied
        // through setLayoutParams so that a new layout takes them up. The cast throws if the
        // wrapper's layout params are not RelativeLayout ones.
        this.findViewById<LinearLayout>(R.id.ticket_payment_method_wrapper)?.apply {
            setOnClickListener(null)
            setPadding(0, 0, 0, 0)
            val layoutParams = layoutParams as RelativeLayout.LayoutParams
            layoutParams.setMargins(0, 0, 0, 0)
            setLayoutParams(layoutParams)
        }
        this.findViewById<View>(R.id.ticket_payment_items_line).visibility = View.VISIBLE
        this.findViewById<View>(R.id.ticket_payment_method_line).visibility = View.VISIBLE
    }

    /**
     * Implemented by the host to react when the user taps the payment row while the card error is
     * shown.
     */
    interface PaymentErrorListener {
        fun onPaymentError()
    }
}
