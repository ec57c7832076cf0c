/*
 * Chooses how to get a card when first created, from the slot lock in its intent. With a
 * third-party form URL it shows InlineWebViewFragment, and finishWithInlinePaymentDetails ends it
 * with the lock. Otherwise it starts CreditCardVerificationActivity for a result and passes that
 * result on unchanged. It also gives hosted fragments a PresenterComponent.
 */
package com.opentable.payments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import com.opentable.InlineWebViewFragment
import com.opentable.R
import com.opentable.activities.BaseActivity
import com.opentable.activities.reservation.creditcard.CreditCardVerificationActivity
import com.opentable.dataservices.mobilerest.model.reservation.ReservationType
import com.opentable.dataservices.mobilerest.model.reservation.SlotLock
import com.opentable.dataservices.mobilerest.model.reservation.ThirdPartyCreditCardLock
import com.opentable.dataservices.mobilerest.model.reservation.WalletHoldPaymentViewControllerSource
import com.opentable.di.AppComponentHolder
import com.opentable.di.PresenterComponent
import com.opentable.models.Restaurant
import com.opentable.mvp.PresenterComponentProvider

/**
 * Gets the card that holds a booking: on the restaurant's processor's own card page when the slot
 * lock names one (the card comes back as "inline_payment_details"), else on the app's card form
 * (its "creditCardLock" and "creditCardType" come back as they are). Going back gives up.
 */
class WalletActivity : BaseActivity(), PresenterComponentProvider {

    /**
     * Built on first read and reused afterwards, so every fragment asking gets the same component.
     */
    override val component: PresenterComponent by lazy { AppComponentHolder.appComponent.presenterComponent() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The container is made in code but needs this id, because the fragment transaction and
        // the restoring fragment manager both place the fragment by it.
        val container = FrameLayout(this).apply { id = R.id.wallet_container }
        setContentView(container)
        // On recreation the fragment manager brings back the web fragment, and a started card form
        // still delivers its result here, so neither is started a second time.
        if (savedInstanceState != null) {
            return
        }
        val slotLock: SlotLock? = intent.getParcelableExtra(EXTRA_SLOT_LOCK)
        val formUrl = slotLock?.thirdPartyCreditCardFormUrl
        // An empty URL counts like a missing one and leads to the app's card form.
        if (!formUrl.isNullOrEmpty()) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.wallet_container, InlineWebViewFragment.newInstance(formUrl))
                .commit()
        } else {
            val restaurant: Restaurant? = intent.getParcelableExtra(EXTRA_RESTAURANT)
            if (restaurant == null || slotLock == null) {
                // Finishing without setResult leaves the caller with RESULT_CANCELED.
                finish()
                return
            }
            // The reservation type may be absent (null) and prepaid defaults to false.
            startActivityForResult(
                CreditCardVerificationActivity.getIntent(
                    this, restaurant, slotLock,
                    intent.getSerializableExtra(EXTRA_RESERVATION_TYPE) as ReservationType?,
                    intent.getBooleanExtra(EXTRA_PREPAID, false)
                ),
                REQUEST_CARD_FORM
            )
        }
    }

    /** The app's card form answered: its card lock and card type (or its giving up) go back as they are. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the card form's answer ends this activity; other request codes leave it open.
        if (requestCode == REQUEST_CARD_FORM) {
            setResult(resultCode, data)
            finish()
        }
    }

    /** The processor's page gave the card: it goes back to the booking. */
    fun finishWithInlinePaymentDetails(lock: ThirdPartyCreditCardLock) {
        setResult(RESULT_OK, Intent().putExtra(EXTRA_INLINE_PAYMENT_DETAILS, lock))
        finish()
    }

    companion object {
        /**
         * Public because the caller reads the returned lock under this key.
         */
        const val EXTRA_INLINE_PAYMENT_DETAILS = "inline_payment_details"
        private const val EXTRA_RESTAURANT = "restaurant"
        private const val EXTRA_SLOT_LOCK = "slotLock"
        private const val EXTRA_RESERVATION_TYPE = "reservationType"
        private const val EXTRA_PREPAID = "prepaid"
        private const val EXTRA_CURRENCY = "currencyCode"
        private const val EXTRA_PRICE = "priceAmount"
        private const val EXTRA_REQUIRES_CARD = "requiresCreditCard"
        private const val EXTRA_SOURCE = "source"
        /**
         * Matched in onActivityResult to recognise the card form's answer.
         */
        private const val REQUEST_CARD_FORM = 1

        /**
         * From Kotlin the defaulted arguments can be skipped, but the source after them must then
         * be named. Without JvmOverloads, Java callers pass every argument.
         */
        @JvmStatic
        fun create(
            context: Context,
            restaurant: Restaurant,
            slotLock: SlotLock,
            reservationType: ReservationType?,
            isPrepaid: Boolean,
            currencyCode: String?,
            priceAmount: String? = null,
            requiresCreditCard: Boolean = true,
            isGooglePayOnly: Boolean = false,
            walletHoldPaymentViewControllerSource: WalletHoldPaymentViewControllerSource
        ): Intent = Intent(context, WalletActivity::class.java)
            .putExtra(EXTRA_RESTAURANT, restaurant)
            .putExtra(EXTRA_SLOT_LOCK, slotLock)
            .putExtra(EXTRA_RESERVATION_TYPE, reservationType)
            .putExtra(EXTRA_PREPAID, isPrepaid)
            .putExtra(EXTRA_CURRENCY, currencyCode)
            .putExtra(EXTRA_PRICE, priceAmount)
            .putExtra(EXTRA_REQUIRES_CARD, requiresCreditCard)
            .putExtra(EXTRA_SOURCE, walletHoldPaymentViewControllerSource)
    }
}
