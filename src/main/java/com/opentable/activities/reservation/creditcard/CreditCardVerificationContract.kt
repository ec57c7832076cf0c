/*
 * Declares the View that a credit card verification screen implements: title, cancel, error and
 * progress callbacks, and completion with a CreditCardLock.
 */
package com.opentable.activities.reservation.creditcard

import com.opentable.dataservices.mobilerest.model.reservation.CreditCardLock

interface CreditCardVerificationContract {
    interface View {
        fun setScreenTitle(title: CharSequence)
        fun onCanceled()
        fun reportError(message: CharSequence)
        fun completeVerification(result: CreditCardLock)
        fun showProgressDialog()
        fun hideProgressDialog()
    }
}
