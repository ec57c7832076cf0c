/*
 * Decides when the activity shows the card-verification snackbar and where a verify tap leads. It
 * reads login and membership state from userDetailManager. While the activity is resumed, it
 * listens to the interactor's validation subject on the main thread. Every outcome goes through
 * onCardVerified, which shows the snackbar for non-members and hides it for members.
 */
package com.opentable.premium

import com.opentable.helpers.UserDetailManager
import com.opentable.mvp.DaggerPresenter
import com.opentable.utils.SchedulerProvider
import io.reactivex.rxkotlin.addTo
import timber.log.Timber

/**
 * Presenter for [com.opentable.premium.PremiumAccessActivity].
 */
class PremiumAccessActivityPresenter (private val userDetailManager: UserDetailManager,
                                      schedulerProvider: SchedulerProvider,
                                      premiumAccessInteractor: PremiumAccessMVPInteractor)
    : DaggerPresenter<PremiumAccessContract.Activity, PremiumAccessMVPInteractor>(premiumAccessInteractor, schedulerProvider) {

    private var snackbarDisplayed = false

    override fun onViewAttached(view: PremiumAccessContract.Activity) {
        // Sets the snackbar state from the stored membership as soon as the view attaches.
        onCardVerified(userDetailManager.user.isPremiumAccessMember)
    }

    fun clickVerifyCard() {
        if(!userDetailManager.user.isLoggedIn) {
            view?.showLoginForCardVerification()
        } else {
            view?.startCardVerification()
        }
    }

    fun onSuccessfulLogin() {
        if(userDetailManager.user.isLoggedIn) {
            // A logged-in non-member goes straight to card entry, while a member only has the
            // snackbar hidden.
            if(!userDetailManager.user.isPremiumAccessMember) {
                view?.startCardVerification()
            } else {
                onCardVerified(true)
            } }
    }

    fun onActivityResumed(){
        interactor?.premiumAccessValidationSubject
                ?.compose(schedulerProvider.ioToMainObservableScheduler())
                ?.subscribe({ verified ->
                    if (verified) view?.refresh()
                    // Only a verified result refreshes the list, but both results update the
                    // snackbar.
                    onCardVerified(verified)
                }, { Timber.e(it) })
                ?.addTo(compositeDisposable)
    }

    fun onCardVerified(isPremiumAccessMember: Boolean) {
        // A non-member (false) sets this to true and shows the snackbar; a member sets it to false
        // and hides it.
        snackbarDisplayed = !isPremiumAccessMember
        snackbarDisplayed.also {
            if(it) view?.showCardVerificationSnackbar()
            else view?.hideCardVerificationSnackbar()
            }
    }
}
