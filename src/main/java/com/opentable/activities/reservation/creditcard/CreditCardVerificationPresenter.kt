/*
 * Drives the credit card step of a reservation: init stores the slot lock, restaurant and
 * reservation type once, and the view title, cancellation text and prefix, suffix and card
 * messages are derived from that stored state on each read. Card details reach a CreditCardLock in
 * one of two ways: a Stripe token request whose shared callback turns the token into a lock, or a
 * vault redirect URI whose query is parsed into one. Results go back through the attached View,
 * and init must run before the view attaches or before any property that reads restaurant or
 * slotLock is used.
 */
package com.opentable.activities.reservation.creditcard

import com.opentable.R
import com.opentable.dataservices.mobilerest.model.reservation.CreditCardLock
import com.opentable.dataservices.mobilerest.model.reservation.ReservationType
import com.opentable.dataservices.mobilerest.model.reservation.ReservationType.Ticketed
import com.opentable.dataservices.mobilerest.model.reservation.SlotLock
import com.opentable.helpers.ABTestsWrapper
import com.opentable.helpers.OtDateFormatterWrapper
import com.opentable.helpers.ReservationStrings
import com.opentable.helpers.ResourceHelperWrapper
import com.opentable.helpers.UserDetailManager
import com.opentable.models.Restaurant
import com.opentable.models.Restaurant.CustomMessageType.CreditCardPrefixMessage
import com.opentable.models.Restaurant.CustomMessageType.CreditCardSuffixMessage
import com.opentable.mvp.DaggerPresenter
import com.opentable.payments.WalletAnalyticsAdapter
import com.opentable.utils.ABTests
import com.opentable.utils.OtDateUtils
import com.opentable.utils.http.UrlReader
import com.stripe.android.ApiResultCallback
import com.stripe.android.Stripe
import com.stripe.android.exception.AuthenticationException
import com.stripe.android.model.CardParams
import com.stripe.android.model.Token
import java.net.URI
import java.util.Calendar
import java.util.Date

class CreditCardVerificationPresenter(private val resourceHelper: ResourceHelperWrapper,
                                      private val userDetailManager: UserDetailManager,
                                      private val otDateFormatter: OtDateFormatterWrapper,
                                      private val reservationStrings: ReservationStrings,
                                      private val urlReader: UrlReader,
                                      private val stripe: Stripe,
                                      private val abTestsWrapper: ABTestsWrapper,
                                      private val walletAnalyticsAdapter: WalletAnalyticsAdapter)
    : DaggerPresenter<CreditCardVerificationContract.View, Any>() {
    /**
     * Guards init, so only the first call stores its arguments and records the A/B test; later
     * calls are ignored.
     */
    private var initialized: Boolean = false
    private lateinit var restaurant: Restaurant
    /**
     * Defaults to Standard, and init keeps the current value when it is given a null type.
     */
    private var reservationType: ReservationType = ReservationType.Standard
    private var isTakeoutSpecialPayment: Boolean = false
    /**
     * Others can read it, but only init sets it; reading it before init throws
     * UninitializedPropertyAccessException.
     */
    lateinit var slotLock: SlotLock
        private set

    /**
     * Needs init to have run first, because the title reads the lateinit restaurant.
     */
    override fun onViewAttached(view: CreditCardVerificationContract.View) {
        setTitle()
    }

    private fun setTitle() {
        view?.setScreenTitle(reservationStrings.getReservationDetailsTitle(restaurant))
    }

    fun init(slotLock: SlotLock, restaurant: Restaurant, reservationType: ReservationType?, isTakeoutSpecialPayment: Boolean) {
        if (!initialized) {
            this.slotLock = slotLock
            this.restaurant = restaurant
            this.reservationType = reservationType ?: this.reservationType
            this.isTakeoutSpecialPayment = isTakeoutSpecialPayment
            initialized = true

            // Sits inside the guard, so the WALLET test is recorded at most once per presenter.
            abTestsWrapper.recordTest(ABTests.Test.WALLET)
        }
    }

    fun backPressed() {
        view?.onCanceled()
    }

    val userFullName: String get() = userDetailManager.user.fullName

    /**
     * The annotation only declares the checked exception for Java callers; nothing is caught here.
     */
    @Throws(AuthenticationException::class)
    fun getStripeToken(card: CardParams) {
        // The progress dialog stays up until the Stripe callback hides it on success or on error.
        view?.showProgressDialog()
        stripe.createCardToken(card, callback = stripeTokenCallback)
    }

    /**
     * Built lazily on first use and reused for every token request, so each result reports to
     * whichever view is attached when it finishes.
     */
    private val stripeTokenCallback by lazy {
        object : ApiResultCallback<Token> {
            override fun onSuccess(token: Token) {
                val creditCardLock = CreditCardLock().apply {
                    // The Stripe token id becomes customerId, and last4 comes from the token's
                    // card, which is null when the token carries no card.
                    this.customerId = token.id
                    this.last4 = token.card?.last4
                }

                walletAnalyticsAdapter.trackBookWithJitCard(false)

                view?.hideProgressDialog()
                view?.completeVerification(creditCardLock)
            }

            override fun onError(error: Exception) {
                // The progress dialog is hidden and the error is reported.
                view?.hideProgressDialog()
                view?.reportError(resourceHelper.getString(R.string.cc_error))
            }
        }
    }

    val cancellationMessage: String get() {
        val cancellationMessageText: String =
                if (slotLock.date?.let { OtDateUtils.isWithin48Hours(it) } ?: false) {
                    resourceHelper.getString(reservationStrings.getReservationCannotBeCanceledMessage(restaurant))
                } else {
                    // The cutoff is two calendar days before the slot, formatted as time then date
                    // into cc_cancellation_text_format.
                    val cancellationDate = getCancellationDate(slotLock.date)
                    resourceHelper.getString(R.string.cc_cancellation_text_format,
                            otDateFormatter.getTimeFormat(cancellationDate),
                            otDateFormatter.getDateFormat(cancellationDate))
                }

        // The closing text is appended in both branches.
        return cancellationMessageText + resourceHelper.getString(R.string.cc_cancellation_text_close)
    }

    /**
     * Returns true only when the slot lock carries a Stripe key.
     */
    fun showNativeForm() = slotLock.stripeKey != null

    val prefixMessage: String get() {
        // A null name becomes empty, which the blank check treats like a Ticketed reservation and
        // returns "".
        val name = restaurant.name ?: ""
        return if (reservationType != Ticketed && name.isNotBlank()) {
            // Fallback order: the slot lock's own card message, then the restaurant's first custom
            // day message, then the prefix template with [RestaurantName] replaced ignoring case,
            // e.g. "Thanks, [restaurantname]" with name "Bistro" gives "Thanks, Bistro"; empty if
            // none exists.
            slotLock
                    .run { creditCardMessage ?: restaurant.customDayMessages?.firstOrNull()?.customMessage }
                    ?: restaurant.customMessagesRefresh?.get(CreditCardPrefixMessage.value)?.message?.replace("[RestaurantName]", name, true)
                    ?: ""
        } else {
            ""
        }
    }

    val suffixMessage: String? get() =
            if (reservationType == Ticketed) {
                // Ticketed reservations always get the pre-pay text and skip the restaurant
                // messages.
                resourceHelper.getString(R.string.pre_pay_text)
            } else {
                // Null when the restaurant has no suffix template or the template has no message
                // text.
                restaurant.customMessagesRefresh?.get(CreditCardSuffixMessage.toString())?.let {
                    val cancellationCutOff = slotLock.cancellationPolicy?.cancellationCutoffDate
                    val isCancellable = slotLock.cancellationPolicy?.isCancellable ?: false
                    it.message?.let {
                        // Only cancellable slots get [resodate] replaced, matching case exactly,
                        // by the formatted cutoff date; otherwise the template is returned
                        // unchanged.
                        if (isCancellable)
                            it.replace("[resodate]", otDateFormatter.getDateFormat(cancellationCutOff), false)
                        else
                            it
                    }
                }
            }

    /**
     * Prefers a non-blank slot message; otherwise wraps the restaurant name in
     * make_sure_your_settings, and is null when that name is null.
     */
    val creditCardMessage: String? get() =
            slotLock.creditCardMessage?.takeIf { it.isNotBlank() }
                    ?: restaurant.name?.let { resourceHelper.getString(R.string.make_sure_your_settings, it) }

    // Builds a lock from the vault redirect query; null when it reports errors or a non-2xx status.
    fun processVaultResponse(uri: URI): CreditCardLock?  {
        val queryMap = urlReader.parseQuery(uri)
        val creditCardLock = CreditCardLock()
        var hasErrors = false

        // Each query entry is checked against every key below, ignoring case; return@forEach only
        // skips the rest of that entry, and hasErrors still forces a null result.
        queryMap.forEach {
            if (it.key.equals("errors", true)) {
                hasErrors = true
                return@forEach
            }

            if (it.key.equals("customer[payment_method][last_4]", true)) {
                creditCardLock.last4 = it.value
            }

            if (it.key.equals("customer[uuid]", true)) {
                creditCardLock.customerId = it.value
            }

            if (it.key.equals("customer[payment_method][uuid]", true)) {
                creditCardLock.paymentId = it.value
            }

            if (it.key.equals("http_status", true)) {
                // Accepts exactly three digits starting with 2, e.g. "200" or "204"; "404" or
                // "2000" mark the response as failed.
                if (it.value.matches(Regex("^2\\d{2}\$"))) {
                    creditCardLock.httpStatus = it.value
                } else {
                    hasErrors = true
                    return@forEach
                }
            }

            if (it.key.equals("hash", true)) {
                creditCardLock.hash = it.value
            }

            if (it.key.equals("time", true)) {
                creditCardLock.time = it.value
            }
        }

        // A query with no errors and no http_status still yields a lock, with unmatched fields
        // left as the new CreditCardLock had them.
        return if (hasErrors) {
            null
        } else {
            creditCardLock
        }
    }

    /**
     * A null date gives null; otherwise, for example, a slot at 19:00 gives 19:00 two calendar
     * days earlier, in the default time zone.
     */
    private fun getCancellationDate(reservationDate: Date?) = reservationDate?.run {
        val cancellationDate = Calendar.getInstance()
        cancellationDate.time = reservationDate
        // Calendar.DATE carries across month and year ends, so the 1st of a month moves to the
        // second-last day of the month before.
        cancellationDate.add(Calendar.DATE, -2)
        cancellationDate.time
    }
}
