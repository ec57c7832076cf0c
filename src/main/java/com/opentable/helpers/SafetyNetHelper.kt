/*
 * Wraps the SafetyNet reCAPTCHA flow and two login-error checks around one shared listener.
 * verifyRecaptcha asks the SafetyNet client for a token and hands it to recaptchaListener.
 * sendRecaptchaToken posts a token through the adapter and reports through the same listener. The
 * two should checks read the login error from a Volley error and gate it on an A/B flag, and
 * cleanUp detaches observers and cancels pending adapter requests.
 */
package com.opentable.helpers

import android.app.Application
import android.database.DataSetObserver
import com.android.volley.VolleyError
import com.google.android.gms.safetynet.SafetyNet
import com.google.android.gms.safetynet.SafetyNetClient
import com.opentable.dataservices.mobilerest.adapter.RecaptchaVerifyTokenAdapter
import com.opentable.dataservices.mobilerest.model.user.LoginErrorWrapper
import com.opentable.utils.ABTests

open class SafetyNetHelper(app: Application, private val secret: String) {

    /**
     * The type is nullable; when it is null, verifyRecaptcha does nothing and no listener callback
     * fires.
     */
    private val safetyNetClient: SafetyNetClient? = SafetyNet.getClient(app)
    private val verifyTokenAdapter: RecaptchaVerifyTokenAdapter = RecaptchaVerifyTokenAdapter()

    open var recaptchaListener: RecaptchaListener? = null

    /**
     * Make a google SafetyNet Server call
     */
    open fun verifyRecaptcha() {
        val task = safetyNetClient?.verifyWithRecaptcha(secret)
        // Each callback reads recaptchaListener when it fires, so the listener must be set before
        // the task completes.
        task?.addOnSuccessListener { response -> recaptchaListener?.onSuccess(response.tokenResult)
        }?.addOnFailureListener { e ->  recaptchaListener?.onFailure(e) }
    }

    /**
     * Send the token to the server to verify it.
     */
    open fun sendRecaptchaToken(token: String) {
        verifyTokenAdapter.setTokenAndProvider(token)
        // Drops observers left from earlier calls so that they don't also fire, and the listener
        // is not called more than once per response.
        verifyTokenAdapter.unregisterAll()

        verifyTokenAdapter.registerObserver(object : DataSetObserver() {
            override fun onChanged() {
                val error = verifyTokenAdapter.error
                if (error == null) {
                    // Success here passes a null token, unlike verifyRecaptcha, which passes the
                    // SafetyNet token result.
                    recaptchaListener?.onSuccess(null)
                } else {
                    recaptchaListener?.onFailure(error)
                }
            }
        })

        verifyTokenAdapter.fetchResponse()
    }

    /**
     * Determine if we should show recaptcha based on the error and ABTest
     */
    open fun shouldShowRecaptcha(error : VolleyError,
                            recaptchaABTestSetting: Boolean?): Boolean {
        // True only if the error is NOT_WHITELISTED and the flag is exactly true, so a null flag
        // gives false.
        return (LoginErrorWrapper(error.networkResponse).error === LoginErrorWrapper.Error.NOT_WHITELISTED) &&
                recaptchaABTestSetting == true
    }

    /**
     * Determine if we should show reset password based on the error and ABTest
     */
    open fun shouldShowResetPassword(error: VolleyError,
                                shouldShowResetPasswordAbTestSetting: Boolean?): Boolean {

        val needsPasswordReset = LoginErrorWrapper(error.networkResponse).error === LoginErrorWrapper.Error.NEEDS_PASSWORD_RESET

        if (needsPasswordReset){
            // The test is recorded whenever a reset is needed, even when the flag is false or null
            // and the method returns false.
            ABTests.recordTest(ABTests.Test.DORMANT_ACCOUNTS)
        }

        return needsPasswordReset && shouldShowResetPasswordAbTestSetting == true
    }

    /**
     * cleanup resources
     */
    open fun cleanUp() {
        verifyTokenAdapter.unregisterAll()
        verifyTokenAdapter.cancelAllRequests()
    }
}
