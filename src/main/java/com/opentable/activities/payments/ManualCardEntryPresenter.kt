/*
 * Presenter for the manual card entry screen, with two modes chosen by a flag that init sets once.
 * In the default mode, submitting or tokenizing a card finishes the view with the card info. In
 * premium-access validation mode, the card is tokenized through Stripe and the token id is
 * validated by the interactor. On success, the presenter signals the interactor's subject, reloads
 * the user, and finishes with RESULT_OK once the user changes. init must run before the view
 * attaches or a card is submitted, because the flag defaults to false.
 */
package com.opentable.activities.payments

import android.app.Activity
import android.view.View
import com.google.gson.Gson
import com.opentable.models.User
import com.opentable.helpers.UserDetailManager
import com.opentable.mvp.DaggerPresenter
import com.opentable.premium.PremiumAccessAnalytics
import com.opentable.premium.PremiumAccessMVPInteractor
import com.opentable.premium.dto.PremiumAccessDto
import com.opentable.premium.dto.PremiumAccessValidationError
import com.opentable.utils.SchedulerProvider
import com.stripe.android.ApiResultCallback
import com.stripe.android.Stripe
import com.stripe.android.model.Address
import com.stripe.android.model.CardParams
import com.stripe.android.model.Token
import io.card.payment.CreditCard
import java.util.concurrent.atomic.AtomicBoolean
import retrofit2.HttpException
import timber.log.Timber

class ManualCardEntryPresenter(
    interactor: PremiumAccessMVPInteractor,
    schedulerProvider: SchedulerProvider,
    val analytics: PremiumAccessAnalytics,
    val userDetailManager: UserDetailManager,
    private val stripe: Stripe,
    val gson: Gson
) :
    DaggerPresenter<ManualCardEntryContract.View, PremiumAccessMVPInteractor>(
        interactor,
        schedulerProvider
    ) {

    /**
     * Only init writes this flag, and only on its first call; the view setup, the theme and every
     * submit or callback branch read it.
     */
    var premiumAccessValidation: Boolean = false
        private set
    /**
     * Makes init run at most once, so later calls with other arguments keep the first mode and do
     * not log analytics twice.
     */
    private val initialized = AtomicBoolean()

    override fun onViewAttached(view: ManualCardEntryContract.View) {
        if (premiumAccessValidation) {
            view.setupCardEntryForCapitalOne()
        } else {
            view.setupCardEntry()
        }
    }

    fun init(premiumAccessValidation: Boolean, source: String?) {
        if (!initialized.getAndSet(true)) {
            this.premiumAccessValidation = premiumAccessValidation
            (if (premiumAccessValidation) source else null)?.run {
                analytics.trackViewPremiumAccessValidation(this)
            } ?: analytics.trackPageEvent(source, "Credit Card Entry")
        }
    }

    fun submitCard() {
        if (premiumAccessValidation) {
            view?.handlePremiumAccessValidation()
        } else {
            view?.finishWithCardInfo()
        }
    }

    fun isLightTheme(): Boolean {
        return premiumAccessValidation
    }

    /**
     * Built lazily, so one callback instance is reused for every tokenization request. Any
     * tokenization failure is shown as INVALID_CARD, whatever the exception.
     */
    val stripeCallBack: ApiResultCallback<Token> by lazy {
        object : ApiResultCallback<Token> {
            override fun onSuccess(result: Token) {
                if (premiumAccessValidation) {
                    validatePremiumAccessCard(result.id)
                } else {
                    view?.finishWithCardInfo()
                }
            }

            override fun onError(e: Exception) {
                view?.showPremiumAccessError(PremiumAccessValidationError.INVALID_CARD)
            }
        }
    }

    fun onCardSubmitted(creditCard: CreditCard, source: String?) {
        val address = Address.Builder()
            .setPostalCode(creditCard.postalCode)
            .build()

        val cardParams = CardParams(
            creditCard.cardNumber,
            creditCard.expiryMonth,
            creditCard.expiryYear,
            creditCard.cvv,
            source?.takeIf(CharSequence::isNotBlank) ?: userDetailManager.user.fullName,
            address
        )
        // The result arrives asynchronously in stripeCallBack.
        stripe.createCardToken(cardParams, null, null, stripeCallBack)
    }

    internal fun validatePremiumAccessCard(stripeToken: String?) {
        view?.setProgressVisibility(View.VISIBLE)

        // The generic UNKNOWN error below is reached when the token is null, the interactor is
        // null, or validateCard returns null. Otherwise the method returns, and the subscribe
        // handlers report the outcome.
        if (stripeToken != null && null != interactor?.validateCard(stripeToken)?.compose(
                schedulerProvider.ioToMainSingleScheduler()
            )?.subscribe({ premiumTableDto ->
                if (!premiumTableDto.ignorePointsCheck) {
                    analytics.trackPremiumAccessValidation(true)
                    view?.showPremiumAccessError(PremiumAccessValidationError.INVALID_PARTNER)
                } else {
                    interactor?.premiumAccessValidationSubject?.onNext(true)
                    interactor?.premiumAccessValidationSubject?.onComplete()
                    analytics.trackPremiumAccessValidation()

                    // The listener is registered before the forced reload, so the change
                    // notification from that reload is not missed.
                    userDetailManager.addUserChangeListener(userUpdateListener)
                    userDetailManager.loadUser(true)
                }
            }, { throwable ->
                analytics.trackPremiumAccessValidation(false)

                // Starts as UNKNOWN and is replaced only when an HttpException's error body parses
                // to a non-null error. A parse exception is logged, and finally still shows
                // whatever err holds.
                var err = PremiumAccessValidationError.UNKNOWN
                try {
                    if (throwable is HttpException) {
                        throwable.response()?.errorBody()?.let {
                            err = gson.fromJson(
                                it.string(),
                                PremiumAccessDto::class.java
                            ).error ?: PremiumAccessValidationError.UNKNOWN
                        }
                    }
                } catch (e: Exception) {
                    Timber.e(e)
                } finally {
                    view?.showPremiumAccessError(err)
                }
            })
        ) {
            // success
            return
        }

        // error, show generic error
        view?.showPremiumAccessError(PremiumAccessValidationError.UNKNOWN)
    }

    val userUpdateListener by lazy {
        object : UserDetailManager.UserChangeListener {
            override fun onUserChange(user: User?) {
                // Removes itself first, so it reacts to a single user change.
                userDetailManager.removeUserChangeListener(this)
                view?.finishWithResult(Activity.RESULT_OK)
                view?.setProgressVisibility(View.GONE)
            }
        }
    }
}
